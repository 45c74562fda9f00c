/*
 * A store product that formats its price from a cents string and registers itself with DataModel.
 */
package com.velvetor.rtxevent.model;

public class StoreItem {

    public String ID;
    public String description;
    public String category;
    public String imageName;
    public String type;
    public String price;
    public String store;
    public boolean imageRequested;


    public StoreItem(String ID, String description, String imageName, String category, String type, String price, String store) {

        this.ID = ID;
        this.description = description;
        this.category = category;
        this.imageName = imageName;
        this.type = type;
        this.store = store;
        // The last two characters become the cents, so "1299" gives "$12.99" and "99" gives
        // "$.99". A price shorter than two characters throws StringIndexOutOfBoundsException.
        int priceStart = price.length()-2;
        this.price = "$" + price.substring(0, priceStart) + "." + price.substring(priceStart);

        imageRequested = false;
        DataModel.getInstance().addStoreItem(this);

    }

}

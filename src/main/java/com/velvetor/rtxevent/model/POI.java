/*
 * A named map location with coordinates and an optional image. Both constructors register the new
 * point with DataModel as their last step, after every field has been set.
 */
package com.velvetor.rtxevent.model;

import com.velvetor.rtxevent.Constants;

public class POI {



    /**
     * This constructor leaves image null. Only the one that takes an imageID fills it.
     */
    public POI(String ID, String name, String summary, double latitude, double longitude,String type) {

        this.ID=ID;
        this.name = name;
        this.summary = summary;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;

        DataModel.getInstance().addPOI(this);
    }

    public POI(String ID, String name, String summary, double latitude, double longitude,String type, String imageID) {

        this.ID=ID;
        this.name = name;
        this.summary = summary;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;

        // Looks the image up by ID in the shared Index. An unknown ID falls back to a placeholder
        // Image built from Constants.IMAGE_NO_PLACE, so image is never null on this path.
        this.image =  DataModel.getInstance().getIndex().getImage(imageID);
        if (this.image == null) {
            this.image = new Image(ID, Constants.IMAGE_NO_PLACE, "N", "");
        }



        DataModel.getInstance().addPOI(this);
    }

    public Image image;
    public String ID;
    public String name;
    public String summary;
    public double latitude;
    public double longitude;
    public String type;

}

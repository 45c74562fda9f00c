/*
 * Builds a booth rectangle from "x,y" and "w,h" strings and registers it with the shared
 * DataModel, which files it in the Index by ID so exhibitors can look it up.
 */
package com.velvetor.rtxevent.model;

import android.graphics.PointF;

public class Booth {
    public String ID;
    public String boothName;
    public PointF topLeft;
    public PointF dimensions;

    public Booth(String ID, String boothName, String topLeft, String dimensions) {
        this.ID = ID;
        this.boothName = boothName;
        this.topLeft = new PointF(1,1);
        this.dimensions = new PointF(1,1);

        // Both values default to (1,1). A two-part topLeft with a dimensions count other than two,
        // or any parse error, leaves topLeft null. For example, "10,20" with "5" gives null and
        // (1,1).
        try {
            String[] myTopLeft = topLeft.split(",");
            if (myTopLeft.length == 2) {
                this.topLeft = new PointF(Float.parseFloat(myTopLeft[0]), Float.parseFloat(myTopLeft[1]));
                String[] myDimensions = dimensions.split(",");
                if (myDimensions.length == 2) {
                    this.dimensions = new PointF(Float.parseFloat(myDimensions[0]), Float.parseFloat(myDimensions[1]));
                }
                else
                {
                    this.topLeft = null;
                }
            }
        }catch(Exception e){
            this.topLeft = null;
        }
        DataModel.getInstance().addBooth(this);
    }
}

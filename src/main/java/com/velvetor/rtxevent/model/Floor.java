/*
 * Describes one floor item with position, size, fill colour, text, orientation and outline flag,
 * parsed from "x,y" and "w,h" strings, and adds it to DataModel's floor list.
 */
package com.velvetor.rtxevent.model;

import android.graphics.PointF;

public class Floor {
    public String ID;
    public PointF topLeft;
    public PointF dimensions;
    public String fillColour;
    public String text;
    public boolean outline;
    public String orientation;
    public float fontUsed;

    public Floor(String ID, String text, String topLeft, String dimensions, String fillColour, String outline, String orientation) {
        this.text = text;
        this.ID = ID;
        this.topLeft = new PointF(0,0);
        this.dimensions = new PointF(0,0);
        // Unlike Booth, both values default to (0,0), and a parse error keeps whatever was already
        // set: "1,2" with "x,3" gives topLeft (1,2) and dimensions (0,0). A dimensions count other
        // than two sets topLeft to null.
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
        }catch(Exception e){}
        this.fillColour = fillColour;
        // outline is true only for "Y" in either case.
        this.outline = outline.toUpperCase().equals("Y");
        this.orientation = orientation;
        fontUsed = 0;
        DataModel.getInstance().addFloorItem(this);
    }
}

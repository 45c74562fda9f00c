/*
 * Names an image resource and registers it in DataModel's list and Index under its ID; check is
 * true only for "Y" in either case.
 */
package com.velvetor.rtxevent.model;

import android.graphics.Bitmap;

public class Image {
    public String ID;
    public String imageName;
    public Bitmap image;
    public boolean check;
    public String type;

    public Image(String ID, String imageName, String check, String type) {
        this.ID = ID;
        this.imageName = imageName;
        this.check = check.toUpperCase().equals("Y");
        this.type = type;
        DataModel.getInstance().addImage(this);
    }
}

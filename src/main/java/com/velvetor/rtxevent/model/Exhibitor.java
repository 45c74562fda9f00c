/*
 * Builds an exhibitor carrying its booth's position and size and registers it, so images and
 * booths must be loaded first.
 */
package com.velvetor.rtxevent.model;

import android.graphics.Point;
import android.graphics.PointF;

import com.velvetor.rtxevent.Constants;

public class Exhibitor {
    public String name;
    public String description;
    public String booth;
    public PointF topLeft;
    public PointF dimensions;
    public Image image;
    public String ID;
    public String url;
    public String sponsor;

    public float fontSize;
    public Point offset;

    public Exhibitor(String ID, String name, String description, String booth, String image, String url, String sponsor) {
        // Booth "X" returns at once, leaving every field unset and the exhibitor unregistered.
        if (booth.equals("X"))
            return;
        this.ID = ID;
        this.name = name;
        // Turns each literal backslash-n pair into the platform line separator.
        this.description = description.replace("\\n",System.getProperty("line.separator"));
        this.booth = booth;
        this.topLeft = new PointF(1,1);
        this.dimensions = new PointF(1,1);
        this.image = DataModel.getInstance().getIndex().getImage(image);
        if (this.image == null) {
            // The fallback image takes the exhibitor's ID and registers itself in DataModel like
            // any other Image.
            this.image = new Image(ID, Constants.IMAGE_NO_EXHIBITOR, "N", "");
        }
        this.url = url;

        // The booth's PointF objects are assigned, not copied. The booth field switches from the
        // booth ID to the booth name, or to "" when no booth matches.
        Booth theBooth = DataModel.getInstance().getIndex().getBooth(booth);
        if (theBooth != null) {
            this.topLeft = theBooth.topLeft;
            this.dimensions = theBooth.dimensions;
            this.booth = theBooth.boothName;
        }
        else {
            this.topLeft = new PointF(1,1);
            this.dimensions = new PointF(1,1);
            this.booth = "";
        }
        this.sponsor = sponsor;
        this.fontSize = 0;
        DataModel.getInstance().addExhibitor(this);
    }
}

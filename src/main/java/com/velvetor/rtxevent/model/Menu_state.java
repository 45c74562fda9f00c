/*
 * Describes one state a Menu_button can enter: its position in grid units, alpha, pressability,
 * drawables, optional resize, and the event, action and URL exposed while it is active.
 */
package com.velvetor.rtxevent.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class Menu_state {


    public String stateID;
    public Point item_origin;
    /**
     * Used as an alpha value when the button animates into this state. For LAYER buttons it is the
     * alpha override given to the layer range.
     */
    public double isVisible;

    public boolean showPressedDrawable;
    public boolean isPressable;
    public int imageDrawable;
    public int altImageDrawable;

    public Drawable imageDrawableName;
    public Drawable altImageDrawableName;

    public String eventTriggered;
    public String actionPerformed;

    /**
     * True exactly when newSize is non-null. Both are set from pixelsWhenResizedToState in the
     * constructor.
     */
    public boolean newSizeWhenPressed;
    /**
     * Despite the parameter name, respondToEvent multiplies this by gridSize, so it is read as
     * grid units.
     */
    public Point newSize;

    public boolean isRelativeToPresentLocation;
    public String url;




    public Menu_state(String stateID, int item_origin_x, int item_origin_y, double isVisible, boolean pressedDrawable, String eventTriggered, String actionToBePerformed, boolean isPressable, Point pixelsWhenResizedToState, boolean isRelativeToPresentLocation, String url) {

       item_origin = new Point();
        item_origin.set(item_origin_x, item_origin_y);
        this.isVisible = isVisible;
        this.eventTriggered = eventTriggered;
        this.actionPerformed = actionToBePerformed;
        this.stateID = stateID;
        this.isPressable = isPressable;
        this.showPressedDrawable = pressedDrawable;
        if (pixelsWhenResizedToState != null) {
            this.newSizeWhenPressed = true;
            this.newSize = pixelsWhenResizedToState;
        } else {
            this.newSizeWhenPressed = false;
            this.newSize = null;
        }
        // -1 marks "no drawable set" until setImageName is called.
        imageDrawable = -1;
        altImageDrawable = -1;
        this.isRelativeToPresentLocation = isRelativeToPresentLocation;
        this.url = url;
    }


    public void setImageName(int imageDrawable, int altImageDrawable) {
        this.imageDrawable = imageDrawable;
        this.altImageDrawable = altImageDrawable;
    }

}

/*
 * Converts the menu's grid units into screen pixels. The grid is 24 units wide, and xOffset shifts
 * every x position. shrinkSize is the scale buttons return to when not pressed.
 */
package com.velvetor.rtxevent.model;

public class ScreenParameters {

    public int screenWidth;
    public int screenHeight;
    public double gridSize; // this is pixels to point. This will dictate location of clicks and button placement
    public int xOffset; // horizontal offset added to x positions
    public ReservedSpace reservedSpace;
    public int actionBarHeight;
    public double shrinkSize;

    public ScreenParameters(int width, int height, int actionBarHeight) {

        screenHeight = height;
        screenHeight = height - 0;
        screenWidth = width;
        // A screen 1080 px wide gives gridSize 45.0, so grid x 3 lands at 135 px.
        gridSize = ((double)width)/24.0;
        this.actionBarHeight = actionBarHeight;
        xOffset = 0;
        reservedSpace = new ReservedSpace();
        shrinkSize = 1.0;

    }

    /**
     * Restores the default 24-column grid and clears the offset after setGridSize or setXoffset.
     */
    public void resetGridSize() {

        gridSize = ((double)screenWidth)/24.0;
        xOffset = 0;

    }

    public void setShrinkize(double shrinkSize) {
        this.shrinkSize = shrinkSize;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public void setXoffset(int xOffset) {
        this.xOffset = xOffset;
    }
}

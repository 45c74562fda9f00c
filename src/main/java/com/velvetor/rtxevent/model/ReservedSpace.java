/*
 * Describes a region reserved on screen for a time window, with its vertical extent, drawable and
 * URL. A new instance starts inactive with zeroed times and sizes and an empty URL.
 */
package com.velvetor.rtxevent.model;

import android.graphics.drawable.Drawable;

public class ReservedSpace {

    public boolean active;
    public long startTime;
    public int startVertical;
    public int height;
    public long endTime;
    public int drawable;
    public String url;
    public Drawable actualDrawable;

    public ReservedSpace() {
        active = false;
        startTime = 0L;
        startVertical = 0;
        height = 0;
        endTime = 0L;
        drawable = 0x00;
        url = "";
    }
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker image: the default marker in a hue, or a drawable resource (0 for none).
 */
public final class BitmapDescriptor {
    final float hue;
    final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** Host side, not in the real API: the default marker's hue. */
    public float getHue() {
        return hue;
    }

    /** Host side, not in the real API: the drawable resource, 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }
}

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
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for the map camera's position: the target at the centre and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

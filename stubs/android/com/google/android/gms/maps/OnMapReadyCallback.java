package com.google.android.gms.maps;

/**
 * Stand-in for the maps ready callback: called on the main thread with the fragment's map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

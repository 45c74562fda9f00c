package com.google.android.gms.maps;

/**
 * Stand-in for the map's UI settings: keeps whether the my-location button is enabled.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}

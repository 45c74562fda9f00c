package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Google map without a renderer: keeps markers, camera position, map type, the
 * my-location flag, the info window adapter and click listener. Camera updates apply at once
 * (animateCamera too); fitting bounds picks the largest zoom (2 to 21) at which they fit in Web
 * Mercator with 256-pixel tiles, and needs the map's view laid out unless a size is given.
 * Host side, not in the real API, so a test can act as the user: getMarkers(),
 * showInfoWindow(Marker) (what tapping a marker does; Marker.showInfoWindow calls it),
 * getInfoWindowView() (the adapter's view of the shown window) and clickInfoWindow(Marker).
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final MapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindowView;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    /** Called when the user taps a marker's info window. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Gives a marker's whole info window, or else (getInfoWindow null) its contents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
            return;
        }
        View view = fragment.getView();
        int w = update.width, h = update.height;
        if (w == 0 && h == 0 && view != null) {
            w = view.getWidth();
            h = view.getHeight();
        }
        if (w == 0 || h == 0)
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
        double lngSpan = ne.longitude - sw.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double latSpan = mercatorY(ne.latitude) - mercatorY(sw.latitude);
        double zoom = Math.min(log2(Math.max(1, w - 2 * update.padding) * 360 / (256 * lngSpan)),
                log2(Math.max(1, h - 2 * update.padding) * 2 * Math.PI / (256 * latSpan)));
        camera = new CameraPosition(update.bounds.getCenter(), (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Host side: the markers added so far. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Host side: opens marker's info window, from the adapter or else as title and snippet. */
    public void showInfoWindow(Marker marker) {
        View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (v == null && infoWindowAdapter != null) v = infoWindowAdapter.getInfoContents(marker);
        if (v == null) {
            TextView text = new TextView(fragment.getActivity());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            v = text;
        }
        infoWindowView = v;
    }

    /** Host side: the view of the info window shown last, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Host side: the user taps marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map (a renderer on Play services): it draws nothing and keeps the
 * markers, camera, map type and click listener that the app sets, under the names the app calls.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** The map's own controls (toolbar): a(boolean) shows or hides them. */
    public static class UiSettings {
        public boolean controlsShown = true;

        public void a(boolean shown) {
            controlsShown = shown;
        }
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public LatLng cameraTarget;
    public float cameraZoom = 2;
    public int mapType = MAP_TYPE_NORMAL;
    public boolean myLocationShown;
    public OnMapClickListener onMapClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Shows or hides the device's own location layer. */
    public void setMyLocationEnabled(boolean shown) {
        // No permission check here; the library throws SecurityException without location
        // permission.
        myLocationShown = shown;
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) cameraZoom = update.zoom;
    }

    /** Clears the markers. */
    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Returns nothing; the library returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}

package com.google.android.gms.maps;

/** Stand-in for Google Maps' ready callback (see GoogleMap). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

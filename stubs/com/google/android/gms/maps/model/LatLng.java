package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' point (see GoogleMap): a is the latitude, b the longitude. */
public class LatLng {
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}

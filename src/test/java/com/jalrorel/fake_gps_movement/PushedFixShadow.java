package com.jalrorel.fake_gps_movement;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** Keeps the fix pushed to a test provider as the last known one, or refuses it as a device without the mock permission does. */
@Implements(LocationManager.class)
public class PushedFixShadow extends ShadowLocationManager {
    static boolean refuse;

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        if (refuse) throw new SecurityException("not allowed to mock locations");
        simulateLocation(location);
    }
}

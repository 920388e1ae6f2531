/*
 * Extends Robolectric's ShadowLocationManager, so simulateLocation makes a pushed location the
 * last known one, and every test class installs it through @Config. Test providers are tracked per
 * LocationManager instance, while refuse is static and shared by all.
 */
package com.jalrorel.fake_gps_movement;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Keeps the fix pushed to a test provider as the last known one, or refuses it as a device without the mock
 * permission does. As on a device, a fix reaches only a provider added as a test provider, and an older release
 * refuses to add one that is already there.
 */
@Implements(LocationManager.class)
public class PushedFixShadow extends ShadowLocationManager {
    /**
     * Static, so it outlives a test unless the test resets it.
     */
    static boolean refuse;
    private boolean olderRelease;
    private final Set<String> testProviders = new HashSet<>();

    /** From now on the app's location service acts as an older release. */
    static void actAsOlderRelease() {
        PushedFixShadow shadow = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        shadow.olderRelease = true;
    }

    @Implementation
    protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
            boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
            int powerRequirement, int accuracy) {
        // The name is recorded first; only a repeat on an older release throws, and a first add
        // always succeeds.
        if (!testProviders.add(name) && olderRelease) throw new IllegalArgumentException("Provider \"" + name + "\" already exists");
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        // refuse is checked before the provider, so a refused push throws SecurityException even
        // for a provider never added.
        if (refuse) throw new SecurityException("not allowed to mock locations");
        if (!testProviders.contains(provider)) throw new IllegalArgumentException(provider + " is not a test provider");
        simulateLocation(location);
    }
}

/*
 * Static holder that lets components share the last faked Location, the Android version and
 * movement counters without passing references.
 */
package com.jalrorel.fake_gps_movement;

import android.location.Location;

public class SharedLocationHolder {
    public static Location sharedLocation;
    public static int androidVersion;
    public static int mapClickCount;
    public static int buttonMoveCount;
    public static int motionMoveCount;
}

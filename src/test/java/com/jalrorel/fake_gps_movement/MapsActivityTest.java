/*
 * Tests MapsActivity under Robolectric: settings saved in the fgm_save_file preferences, the
 * startup notice and permission requests, map taps that push a location, the step buttons,
 * movement mode, map type and the help and store dialogs. The static helpers here are shared by
 * the other test classes, and PushedFixShadow replaces LocationManager so a pushed location reads
 * back as the last known GPS location.
 */
package com.jalrorel.fake_gps_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushedFixShadow.class)
public class MapsActivityTest {

    /**
     * A lambda cannot assign a local, so the callback stores the map in a one-element array; the
     * main looper is idled first so a callback queued there has run before the array is read.
     */
    static GoogleMap mapOf(MapsActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /**
     * findViewsWithText matches case-insensitively on contained text, so the first view whose text
     * includes the string is clicked; no match throws IndexOutOfBoundsException.
     */
    static void clickText(MapsActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * The last known GPS location, set by PushedFixShadow when the app pushes a location to the
     * test provider.
     */
    static Location lastFix() {
        return ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * The file the app saves settings to, so tests can seed values before an activity starts and
     * read back what it saved.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fgm_save_file", Context.MODE_PRIVATE);
    }

    private static MapsActivity startMap() {
        return Robolectric.buildActivity(MapsActivity.class).setup().get();
    }

    /** Clicks the dialog's "Store Page" and returns what it started. */
    private static Intent storePage(MapsActivity activity) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button reading OK marks the dialog that carries the store button, which is
        // the negative one.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's dismiss is handled on the main looper, so it is idled before the dialog is
        // checked as closed.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithSavedSettingsNoticePermissionsAndMap() {
        // Step 25, motion mode and view false, which the map shows as satellite type.
        prefs().edit().putInt("step_meters", 25).putBoolean("use_buttons", false).putBoolean("view", false).commit();

        MapsActivity activity = startMap();

        assertEquals("Step: 25m", ((TextView) activity.findViewById(R.id.stepTxt)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.motion_radio)).isChecked());
        // The mock location permission notice is shown at start and its neutral button closes it.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(shadowOf(notice).getMessage().toString().contains("mock location permission"));
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        if (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.intent.getAction())) {
            overlay = shadow.getNextStartedActivityForResult(); // the location permission request came after it
        }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), overlay.intent.getDataString());
        assertEquals(2121, overlay.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // AdView here sets "Ad" only in loadAd, so this shows the banner was loaded.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        GoogleMap map = mapOf(activity);
        assertSame(activity, map.onMapClickListener);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        assertEquals(37.9753, map.cameraTarget.latitude, 1e-9);
        assertEquals(23.7361, map.cameraTarget.longitude, 1e-9);
        assertFalse(map.uiSettings.controlsShown);
    }

    @Test
    public void tapOnTheMapSetsMarkerCameraStartButtonAndFix() {
        // The second tap adds the provider again, which an older release refuses.
        PushedFixShadow.actAsOlderRelease();
        MapsActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        // The second tap replaces the first marker rather than adding a second, and camera and
        // location follow it.
        map.onMapClickListener.onMapClick(new LatLng(10.5, 20.25));
        map.onMapClickListener.onMapClick(new LatLng(-33.9, 151.2));

        assertEquals(1, map.markers.size());
        assertEquals(-33.9, map.markers.get(0).position.latitude, 0);
        assertEquals(151.2, map.markers.get(0).position.longitude, 0);
        assertEquals(-33.9, map.cameraTarget.latitude, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startBtn).getVisibility());
        assertEquals(-33.9, lastFix().getLatitude(), 0);
        assertEquals(151.2, lastFix().getLongitude(), 0);
    }

    @Test
    public void refusedMockLocationShowsStorePageDialog() {
        MapsActivity activity = startMap();
        // While refuse is set every push throws SecurityException, as on a device without the
        // permission; the finally clears the static flag so later tests are unaffected.
        PushedFixShadow.refuse = true;
        try {
            mapOf(activity).onMapClickListener.onMapClick(new LatLng(1, 2));
        } finally {
            PushedFixShadow.refuse = false;
        }
        // The refusal leads to a dialog about the mock locations permission whose store button
        // opens this app's market page.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("mock locations permission"));
        Intent store = storePage(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalrorel.fake_gps_movement", store.getDataString());
    }

    @Test
    public void stepChangesByPressAndDragWithinOneToThousandAndIsSaved() {
        prefs().edit().putInt("step_meters", 999).commit();
        MapsActivity activity = startMap();
        View plus = activity.findViewById(R.id.incButton);
        View minus = activity.findViewById(R.id.decButton);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 0, 0));
        assertEquals("Step: 1000m", activity.stepText.getText().toString());
        assertEquals(1000, prefs().getInt("step_meters", 0));

        // Down, move and up on minus take 1000 to 998, so two of the three events each change the
        // step by one; the same down and move on plus from 999 would reach 1001, but the step
        // stops at 1000.
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 0, 0));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
        assertEquals("Step: 998m", activity.stepText.getText().toString());

        // From 2 those two events on minus would reach 0, but the step stops at 1, and a new
        // activity reads the saved 1.
        prefs().edit().putInt("step_meters", 2).commit();
        activity = startMap();
        minus = activity.findViewById(R.id.decButton);
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 0, 0));
        assertEquals("Step: 1m", activity.stepText.getText().toString());
        assertEquals("Step: 1m", ((TextView) startMap().findViewById(R.id.stepTxt)).getText().toString());
    }

    @Test
    public void movementModeIsSavedAndRestored() {
        // Each radio click saves use_buttons at once; the getBoolean defaults are the opposite of
        // the expected values, so a missing key fails the check.
        startMap().findViewById(R.id.motion_radio).performClick();
        assertFalse(prefs().getBoolean("use_buttons", true));
        MapsActivity activity = startMap();
        assertTrue(((RadioButton) activity.findViewById(R.id.motion_radio)).isChecked());

        activity.findViewById(R.id.buttons_radio).performClick();
        assertTrue(prefs().getBoolean("use_buttons", false));
        assertTrue(((RadioButton) startMap().findViewById(R.id.buttons_radio)).isChecked());
    }

    @Test
    public void mapViewTogglesAndIsRestored() {
        // With no saved flag the map opens normal; View toggles the type and a new activity
        // restores the saved one.
        MapsActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        clickText(activity, "View");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);

        activity = startMap();
        map = mapOf(activity);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        // Toggling back to normal saves view as true, so true stands for normal and false for
        // satellite.
        clickText(activity, "View");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        assertTrue(prefs().getBoolean("view", false));
    }

    @Test
    public void helpOpensStorePageAndInfoPanelHides() {
        MapsActivity activity = startMap();
        // Help opens a dialog whose store button reaches the same market page; Hide makes the top
        // panel invisible rather than gone.
        clickText(activity, "Help");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("spoof your GPS position"));
        assertEquals("market://details?id=com.jalrorel.fake_gps_movement", storePage(activity).getDataString());

        clickText(activity, "Hide");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.topInfo).getVisibility());
    }
}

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
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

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

    static GoogleMap mapOf(MapsActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    @Test
    public void opensWithSavedSettingsNoticePermissionsAndMap() {
        RuntimeEnvironment.getApplication().getSharedPreferences("fgm_save_file", Context.MODE_PRIVATE).edit()
                .putInt("step_meters", 25).putBoolean("use_buttons", false).putBoolean("view", false).commit();

        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();

        assertEquals("Step: 25m", ((TextView) activity.findViewById(R.id.stepTxt)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.motion_radio)).isChecked());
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
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        GoogleMap map = mapOf(activity);
        assertSame(activity, map.onMapClickListener);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        assertEquals(37.9753, map.cameraTarget.a, 1e-9);
        assertEquals(23.7361, map.cameraTarget.b, 1e-9);
        assertFalse(map.uiSettings.controlsShown);
    }
}

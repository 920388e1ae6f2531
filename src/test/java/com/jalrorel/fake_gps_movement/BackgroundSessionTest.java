/*
 * Runs whole background sessions: runInBackground seeds the step and mode, taps the map, presses
 * start and starts ControlService with the intent the activity queued, as the system would. The
 * tests find the arrow overlay among the service's windows, press its buttons and compare the
 * location PushedFixShadow keeps with the overlay label, rebuilding expected points with
 * DEGREES_PER_METRE and wrapping at latitude ±85 and longitude ±180.
 */
package com.jalrorel.fake_gps_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushedFixShadow.class)
public class BackgroundSessionTest {
    /**
     * Metres to degrees for expected values: 360 / 4.007504E07 ≈ 8.983e-6, so 1000 m is about
     * 0.008983 degrees of latitude.
     */
    static final double DEGREES_PER_METRE = 360 / 4.007504E07;

    /** Taps the map at the point and presses the start button, then starts the service as Android does. */
    static ServiceController<ControlService> runInBackground(double latitude, double longitude, int step, boolean buttons) {
        // Written before the activity is built, because it reads these settings when it starts.
        MapsActivityTest.prefs().edit().putInt("step_meters", step).putBoolean("use_buttons", buttons).commit();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MapsActivityTest.mapOf(activity).onMapClickListener.onMapClick(new LatLng(latitude, longitude));
        activity.findViewById(R.id.startBtn).performClick();
        // Start finishes the activity; Robolectric only records the service start, so the test
        // builds the service from that intent itself.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Flags 0 and start id 1, as a first start rather than a redelivery.
        return Robolectric.buildService(ControlService.class, started).create().startCommand(0, 1);
    }

    /** The windows that hold the arrow overlay. */
    static List<View> overlays(ControlService service) {
        // The window manager shadow lists every view added to a window; only the overlay holds
        // R.id.arrowsLayout, so an empty list means it was removed.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.arrowsLayout) != null).collect(Collectors.toList());
    }

    /**
     * Compares the stored location to 1e-9 degrees and requires the label to show that same
     * location, altitude included.
     */
    private static void assertFix(double latitude, double longitude, TextView label) {
        Location fix = MapsActivityTest.lastFix();
        assertEquals(latitude, fix.getLatitude(), 1e-9);
        assertEquals(longitude, fix.getLongitude(), 1e-9);
        assertEquals("Lat: " + fix.getLatitude() + "\nLon: " + fix.getLongitude() + "\nHeight: " + fix.getAltitude() + "m", label.getText().toString());
    }

    @Test
    public void startButtonRunsServiceInForegroundAndStopRemovesOverlay() {
        ServiceController<ControlService> controller = runInBackground(40, 20, 7, true);
        ControlService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.notificationTitle), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.notificationText), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertEquals(1, overlays(service).size());

        // Destroying the service must remove the overlay window and leave the foreground.
        controller.destroy();
        assertTrue(overlays(service).isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void arrowsMoveWrapAndPushTheFixAndTheHandleDragsTheOverlay() {
        // The service adds the provider that the map tap added, which an older release refuses.
        PushedFixShadow.actAsOlderRelease();
        // 0.0001 degrees under latitude 85 and 0.001 short of longitude 180, so one 1000 m up and
        // right press each cross a limit.
        ServiceController<ControlService> controller = runInBackground(84.9999, 179.999, 1000, true);
        View overlay = overlays(controller.get()).get(0);
        TextView label = overlay.findViewById(R.id.loc_info);
        assertFix(84.9999, 179.999, label);

        overlay.findViewById(R.id.u_button).performClick();
        // 84.9999 + 0.0089832 = 85.0088832; the 0.0088832 past 85 wraps to -85 + 0.0088832 =
        // -84.9911168.
        double latitude = -85 + (84.9999 + 1000 * DEGREES_PER_METRE - 85);
        assertFix(latitude, 179.999, label);
        overlay.findViewById(R.id.r_button).performClick();
        // East steps are divided by cos(latitude): about 0.0873 at -84.99, so the step is about
        // 0.1029 degrees and 179.999 wraps to about -179.8981.
        double longitude = -180 + (179.999 + 1000 * DEGREES_PER_METRE / Math.cos(Math.toRadians(latitude)) - 180);
        assertFix(latitude, longitude, label);
        // Left comes before down so it uses the same latitude, hence the same cosine, as right
        // did; the pair then wraps back to the exact start.
        overlay.findViewById(R.id.l_button).performClick();
        overlay.findViewById(R.id.d_button).performClick();
        assertEquals(84.9999, MapsActivityTest.lastFix().getLatitude(), 1e-9);
        assertEquals(179.999, MapsActivityTest.lastFix().getLongitude(), 1e-9);

        // Two plus presses then one minus give altitude 1 m, and altitude changes leave latitude
        // and longitude alone.
        overlay.findViewById(R.id.plus_button).performClick();
        overlay.findViewById(R.id.plus_button).performClick();
        assertEquals(2, MapsActivityTest.lastFix().getAltitude(), 0);
        overlay.findViewById(R.id.minus_button).performClick();
        assertEquals(1, MapsActivityTest.lastFix().getAltitude(), 0);
        assertFix(84.9999, 179.999, label);

        // Dragging from (100, 200) to (130, 180) leaves the window at x 30, y -20, the drag's
        // offsets.
        View handle = overlay.findViewById(R.id.move_button);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 180, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(-20, params.y);
    }

    @Test
    public void serviceRestartedWithItsIntentAddsTheProviderAndPushesTheStart() {
        Location start = new Location(LocationManager.GPS_PROVIDER);
        start.setLatitude(30);
        start.setLongitude(40);
        // The intent the activity would send, built by hand so the service is tested without the
        // map.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlService.class)
                .putExtra("init_location", start).putExtra("step", 5).putExtra("use_buttons", true);
        ControlService service = Robolectric.buildService(ControlService.class, intent).create().get();

        // As after its process was killed: a new service gets the intent again, and no provider is added yet.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, Service.START_FLAG_REDELIVERY, 1));
        // PushedFixShadow rejects a location for a provider never added, so this stored start
        // shows the redelivered start added the provider itself.
        assertEquals(30, MapsActivityTest.lastFix().getLatitude(), 0);
        assertEquals(40, MapsActivityTest.lastFix().getLongitude(), 0);
    }

    @Test
    public void notificationReopensMapAtTheLastPosition() throws Exception {
        ServiceController<ControlService> controller = runInBackground(10, 10, 50, true);
        overlays(controller.get()).get(0).findViewById(R.id.u_button).performClick();
        // One 50 m up press: 10 + 50 × 8.983e-6 ≈ 10.000449.
        double latitude = 10 + 50 * DEGREES_PER_METRE;

        Application app = RuntimeEnvironment.getApplication();
        // The notification's pending intent starts the map; that recorded intent builds the
        // reopened activity.
        shadowOf(controller.get()).getLastForegroundNotification().contentIntent.send();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, reopen).setup().get();
        // ControlService has been asked to stop; Robolectric only records that, so the test
        // destroys the service itself.
        assertEquals(ControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();

        GoogleMap map = MapsActivityTest.mapOf(activity);
        assertEquals(1, map.markers.size());
        assertEquals(latitude, map.markers.get(0).position.latitude, 1e-9);
        assertEquals(latitude, map.cameraTarget.latitude, 1e-9);
        assertEquals(10, map.cameraZoom, 0);
        assertEquals(latitude, MapsActivityTest.lastFix().getLatitude(), 1e-9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startBtn).getVisibility());
    }
}

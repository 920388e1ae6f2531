/*
 * Tests motion mode: the service listens to the accelerometer and magnetometer of Robolectric's
 * sensor manager shadow, and the test sends readings straight to its listeners. A tilt of more
 * than 15 degrees from the calibration reading moves the location one step, a shake turns motion
 * off or on, and an interstitial shows on the 250th move.
 */
package com.jalrorel.fake_gps_movement;

import static com.jalrorel.fake_gps_movement.BackgroundSessionTest.DEGREES_PER_METRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushedFixShadow.class)
public class MotionModeTest {
    private static final float G = 9.81f;
    /**
     * Components of gravity for a 30 degree tilt: 0.5g and 0.866g, sin and cos of 30 degrees.
     */
    private static final float SIN30 = 0.5f * G;
    private static final float COS30 = 0.866f * G;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void addSensors() {
        // Only after these does the shadow report the sensors; without them the service finds
        // neither.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    /** An accelerometer reading, then a magnetometer reading with the north ahead of a device lying flat. */
    private void tilt(float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 20, -40}).build());
    }

    /** A fast change of the summed accelerometer axes. */
    private void shake() {
        // The axes sum to 90 against about 9.81 at rest; idling runs whatever the shake queued on
        // the main looper before the toast is read.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 30, 30}).build());
        ShadowLooper.idleMainLooper();
    }

    private static void assertFix(double latitude, double longitude) {
        assertEquals(latitude, MapsActivityTest.lastFix().getLatitude(), 1e-9);
        assertEquals(longitude, MapsActivityTest.lastFix().getLongitude(), 1e-9);
    }

    @Test
    public void withoutSensorsAToastSaysSoAndNothingListens() {
        BackgroundSessionTest.runInBackground(10, 20, 100, false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your device does not have an accelerometer or magnetometer!"));
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void tiltsOverFifteenDegreesFromTheCalibrationMoveByTheStep() throws Exception {
        addSensors();
        // use_buttons false selects motion; each 100 m move is 100 × 8.983e-6 ≈ 0.000898 degrees
        // of latitude.
        ServiceController<ControlService> controller = BackgroundSessionTest.runInBackground(10, 20, 100, false);
        assertFalse(sensors.getListeners().isEmpty());
        tilt(0, 0, G);
        // atan(0.17/0.98) ≈ 9.8 degrees from the flat calibration, under 15, so no move.
        tilt(0, 0.17f * G, 0.98f * G);
        assertFix(10, 20);

        Thread.sleep(800);
        // 30 degrees tilted on y moves south: 10 - 0.000898 ≈ 9.999102.
        tilt(0, SIN30, COS30);
        double latitude = 10 - 100 * DEGREES_PER_METRE;
        assertFix(latitude, 20);
        Thread.sleep(800);
        int shown = InterstitialAd.shownCount;
        // 249 motion moves so far: this 250th one shows an interstitial and resets the count to 0,
        // and tilting on x moves west by 0.000898 / cos(9.9991°) ≈ 0.000912 degrees.
        SharedLocationHolder.motionMoveCount = 249;
        tilt(SIN30, 0, COS30);
        assertEquals(shown + 1, InterstitialAd.shownCount);
        assertEquals(0, SharedLocationHolder.motionMoveCount);
        assertFix(latitude, 20 - 100 * DEGREES_PER_METRE / Math.cos(Math.toRadians(latitude)));

        // Destroying the service must unregister its sensor listeners.
        controller.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void faceDownCalibrationReversesTheTilt() throws Exception {
        addSensors();
        BackgroundSessionTest.runInBackground(10, 20, 100, false);
        // Calibrated face down (z = -g), the same y tilt moves north instead: 10 + 0.000898, with
        // no wait before it.
        tilt(0, 0, -G);
        tilt(0, SIN30, -COS30);
        assertFix(10 + 100 * DEGREES_PER_METRE, 20);
    }

    @Test
    public void aShakePausesMotionAndAnotherResumesIt() throws Exception {
        addSensors();
        BackgroundSessionTest.runInBackground(10, 20, 100, false);
        // Two flat readings and a short wait come before the shake, which turns motion off.
        tilt(0, 0, G);
        tilt(0, 0, G);
        Thread.sleep(150);
        shake();
        assertEquals("Detected a shake. Motion Movement is now disabled.", ShadowToast.getTextOfLatestToast());

        Thread.sleep(800);
        // While off, a 30 degree tilt leaves the location at the start.
        tilt(0, SIN30, COS30);
        assertFix(10, 20);

        Thread.sleep(1300);
        // A later flat reading and shake turn motion back on, and the next tilt moves one step
        // south of the position read after the shake.
        tilt(0, 0, G);
        Thread.sleep(150);
        shake();
        assertEquals("Detected a shake. Motion Movement is now enabled.", ShadowToast.getTextOfLatestToast());
        double latitude = MapsActivityTest.lastFix().getLatitude(); // the shake itself may read as a tilt
        Thread.sleep(800);
        tilt(0, SIN30, COS30);
        assertEquals(latitude - 100 * DEGREES_PER_METRE, MapsActivityTest.lastFix().getLatitude(), 1e-9);
    }
}

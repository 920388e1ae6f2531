/*
 * Moves a mock GPS position either through a floating overlay of arrow buttons or by tilting the
 * device. The constructor picks the mode. Button mode adds a window whose listeners call
 * shiftLatitude or shiftLongitude and then pushMockLocation. Motion mode registers accelerometer
 * and magnetometer listeners: the first reading pair sets a baseline orientation, and later tilts
 * away from it become steps. Every step edits the held Location in place, mirrors it into
 * sharedState and is counted by recordMove, which shows an interstitial ad after a set number of
 * moves. stopSimulation undoes whichever mode was started.
 */
package com.jalrorel.fake_gps_movement;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FakeLocationView extends View implements SensorEventListener {

    WindowManager windowManager;
    Context context;
    int stepMeters;
    FrameLayout arrowsContainer;
    Location location;
    /**
     * Stays true until the first push adds and enables the test GPS provider, so later pushes only
     * send the location.
     */
    private boolean needsProviderSetup = true;
    private final int earthRadius = 6378137;
    /**
     * Meters around the equator; 360 divided by this gives the degrees per meter, about 8.98e-6.
     */
    private final double earthCircumference = 4.007504E07;
    private LocationManager locationManager;
    private boolean buttonMode;
    int altitude;
    SharedLocationHolder sharedState;
    private InterstitialAd interstitialAd;
    /**
     * Toggled by shakes; while it is false, tilts do not move the position.
     */
    private boolean motionEnabled;
    private long lastMotionTime;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float [] accelerometerValues;
    private Sensor magnetometer;
    private float [] magnetometerValues;
    /**
     * True until the first accelerometer and magnetometer pair yields a rotation matrix; that
     * reading becomes the baseline.
     */
    private boolean calibrating;
    /**
     * Baseline orientation in degrees, taken at calibration; later readings are compared with
     * these values.
     */
    private int azimuth;
    private int pitch;
    private int roll;
    /**
     * Set when the baseline roll exceeds 90 degrees in magnitude. It flips the direction of
     * latitude steps and changes how the direction of longitude steps is chosen.
     */
    private boolean upsideDown;
    private long lastSampleTime;
    private long lastShakeTime;
    /**
     * Previous accelerometer sample for shake detection, -1 on each axis until the first sample is
     * kept.
     */
    private float lastAccelX = -1;
    private float lastAccelY = -1;
    private float lastAccelZ = -1;
    /**
     * Created only in motion mode when both sensors exist; toasts are posted through it to the
     * main looper.
     */
    private Handler mainHandler;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While calibrating, readings are cached per sensor until both kinds are present.
        if(calibrating){
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                this.accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.magnetometerValues = event.values;
            }
            if (this.accelerometerValues != null && this.magnetometerValues != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                // getRotationMatrix can fail, for example in free fall; calibration then waits for
                // the next pair.
                boolean success = SensorManager.getRotationMatrix(R, I, this.accelerometerValues, this.magnetometerValues);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    this.azimuth = (int) Math.toDegrees(orientation[0]);
                    this.pitch = (int) Math.toDegrees(orientation[1]);
                    this.roll = (int) Math.toDegrees(orientation[2]);
                    calibrating = false;
                    // The cached values are cleared so that motion handling starts from fresh
                    // readings.
                    this.magnetometerValues = null;
                    this.accelerometerValues = null;
                    if(Math.abs(this.roll)>90) upsideDown = true;
                    else upsideDown=false;
                }
            }
        }else{
            long curTime = System.currentTimeMillis();
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                this.accelerometerValues = event.values;
                // The shake check samples at most every 100 ms, and a trigger is ignored within 2
                // s of the previous one.
                if (curTime - this.lastSampleTime > 100) {
                    long timeDiff = curTime - this.lastSampleTime;
                    if(curTime - this.lastShakeTime > 2000) {
                        // speed = |sum of axes now - sum of axes last| / elapsed ms × 10000. With
                        // 100 ms elapsed, speed passes 1000 only when the sum of the three axes
                        // changes by more than 10.
                        float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - this.lastAccelX - this.lastAccelY - this.lastAccelZ) / timeDiff * 10000;
                        if (speed > 1000) {
                            this.lastShakeTime = curTime;
                            if (motionEnabled){
                                this.mainHandler.post(new ShakeDetectedToastRunnable(this));
                                motionEnabled = false;
                            } else {
                                this.mainHandler.post(new ShakeToastRunnable(this));
                                motionEnabled = true;
                            }
                        }
                    }
                    // The last sample is updated on every kept sample, even during the 2 s
                    // cooldown, so the next comparison starts from recent values.
                    lastSampleTime = curTime;
                    this.lastAccelX = event.values[0];
                    this.lastAccelY = event.values[1];
                    this.lastAccelZ = event.values[2];
                }
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.magnetometerValues = event.values;
            }
            if (this.accelerometerValues != null && this.magnetometerValues != null) {
                // A tilt step happens at most once every 750 ms, and only while motion is enabled.
                if ((curTime - this.lastMotionTime > 750) && motionEnabled){
                    float R[] = new float[9];
                    float I[] = new float[9];
                    boolean success = SensorManager.getRotationMatrix(R, I, this.accelerometerValues, this.magnetometerValues);
                    if (success) {
                        float orientation[] = new float[3];
                        SensorManager.getOrientation(R, orientation);
                        int azimuth = (int) Math.toDegrees(orientation[0]);
                        int pitch = (int) Math.toDegrees(orientation[1]);
                        int roll = (int) Math.toDegrees(orientation[2]);
                        // Pitch moves latitude when it differs from the baseline in magnitude by
                        // more than 15 degrees. For example, baseline 5 and now 25 gives a north
                        // step, or a south step when upside down.
                        if (pitch > this.pitch && Math.abs(Math.abs(this.pitch) - Math.abs(pitch))>15) {
                            if(!upsideDown) {
                                shiftLatitude(stepMeters);
                                pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                            }
                            else{
                                shiftLatitude(-stepMeters);
                                pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                            }
                            recordMove();
                        } else if (pitch < this.pitch && Math.abs(Math.abs(this.pitch) - Math.abs(pitch))>15) {
                            if(!upsideDown) {
                                shiftLatitude(-stepMeters);
                                pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                            }
                            else{
                                shiftLatitude(stepMeters);
                                pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                            }
                            recordMove();
                        }
                        // Roll moves longitude independently of pitch, so one reading can make
                        // both a latitude and a longitude step, each counted by recordMove.
                        if(Math.abs(Math.abs(this.roll) - Math.abs(roll))>15) {
                            if(!upsideDown) {
                                if (roll < this.roll) {
                                    shiftLongitude(-stepMeters);
                                    pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                                } else {
                                    shiftLongitude(stepMeters);
                                    pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                                }
                            }
                            else{
                                // When upside down, the sign of the current roll alone picks the
                                // direction, not its comparison with the baseline.
                                if (roll > 0) {
                                    shiftLongitude(-stepMeters);
                                    pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                                } else {
                                    shiftLongitude(stepMeters);
                                    pushMockLocation(location.getLatitude(), location.getLongitude(), altitude, 1.0f, 1.0f);
                                }
                            }
                            recordMove();
                        }
                        // The time and the cached readings are reset only when a matrix is
                        // obtained, so a failed matrix is retried on the next event.
                        this.lastMotionTime = curTime;
                        this.accelerometerValues = null;
                        this.magnetometerValues = null;
                    }
                }
            }
        }
    }

    /*Provide location to mock provider*/
    final void pushMockLocation(double latitude, double longitude, double altitude, float bearing, float speed){
        // Below Android 6 this saves the mock setting and forces it on; the finally block writes
        // the saved value back, whatever the push did.
        int mockMode = getMockLocationMode();
        try{
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setAltitude(altitude);
            loc.setBearing(bearing);
            loc.setAccuracy(1);
            loc.setSpeed(speed);
            // The elapsed-realtime and wall-clock times, together with the accuracy, make the
            // Location complete, which setTestProviderLocation requires.
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            loc.setTime(System.currentTimeMillis());
            if(this.needsProviderSetup){
                try{
                    locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                }catch(IllegalArgumentException e){
                    // Older releases refuse to add a provider that MapsActivity already added; that one is used.
                }
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                this.needsProviderSetup=false;
            }
            // Exceptions other than SecurityException are dropped without a trace, and by then the
            // in-memory position has already moved.
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, loc);
        }catch(SecurityException e){
            e.printStackTrace();
        }catch(Exception e){
        }finally{
            setMockLocationMode(mockMode);
        }
    }

    /*Shift current location's longitude*/
    final void shiftLongitude(int distanceInMeters){
        // Degrees per meter are divided by |cos(latitude)| because meridians converge. At 60°
        // latitude a 1 m step adds about 1.8e-5 degrees instead of 9e-6. Results past ±180 wrap to
        // the other side, so 180.5 becomes -179.5.
        double newLongitude = location.getLongitude() + distanceInMeters * 360 / earthCircumference / Math.abs(Math.cos(Math.toRadians(location.getLatitude())));
        if(newLongitude>180) newLongitude = -180 + (newLongitude - 180);
        else if(newLongitude<-180) newLongitude = 180 + (newLongitude + 180);
        location.setLongitude(newLongitude);
        // The holder gets the same object reference, so it also sees later in-place edits.
        sharedState.sharedLocation = location;
    }

    /*Display movement buttons*/
    private void setupArrowsOverlay() {
        // TYPE_PHONE draws over other apps, which needs the overlay permission that MapsActivity
        // asks for. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The container is attached before the layout is inflated into it, so the buttons appear
        // in a window already on screen.
        windowManager.addView(arrowsContainer, layoutParams);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arrows_layout, arrowsContainer);
        Button dragButton = arrowsContainer.findViewById(R.id.move_button);
        // The drag button moves the whole window by updating these same LayoutParams.
        dragButton.setOnTouchListener(new ArrowDragListener(this, layoutParams));
        TextView infoText = arrowsContainer.findViewById(R.id.loc_info);
        infoText.setText("Lat: " + this.location.getLatitude() + "\nLon: " + this.location.getLongitude() + "\nHeight: " + this.location.getAltitude() + "m");
        Button uButton = arrowsContainer.findViewById(R.id.u_button);
        Button dButton = arrowsContainer.findViewById(R.id.d_button);
        Button lButton = arrowsContainer.findViewById(R.id.l_button);
        Button rButton = arrowsContainer.findViewById(R.id.r_button);
        Button plusButton = arrowsContainer.findViewById(R.id.plus_button);
        Button minusButton = arrowsContainer.findViewById(R.id.minus_button);
        // Each listener gets this view and the info text; StepButtonListener, on the up arrow,
        // steps north and rewrites that text.
        uButton.setOnClickListener(new StepButtonListener(this, infoText));
        dButton.setOnClickListener(new StepBackwardClickListener(this, infoText));
        lButton.setOnClickListener(new StepLeftClickListener(this, infoText));
        rButton.setOnClickListener(new StepRightClickListener(this, infoText));
        plusButton.setOnClickListener(new AltitudeUpClickListener(this, infoText));
        minusButton.setOnClickListener(new AltitudeDownClickListener(this, infoText));
    }

    /*Shift current location's latitude*/
    final void shiftLatitude(int distanceInMeters){
        // Latitude moves by 360 / circumference degrees per meter whatever the longitude, so 10 m
        // adds about 8.98e-5. Past ±85 it wraps to the other limit, so 85.2 becomes -84.8.
        double newLatitude = location.getLatitude() + distanceInMeters * 360 / earthCircumference;
        if(newLatitude>85) newLatitude = -85 + (newLatitude - 85);
        else if(newLatitude<-85) newLatitude = 85 + (newLatitude + 85);
        location.setLatitude(newLatitude);
        sharedState.sharedLocation = location;

    }

    /*Get current state of the "Use mock locations" setting and enable it*/
    private int getMockLocationMode(){
        // 1 is returned at version 6 and above, where setMockLocationMode writes nothing, and also
        // when the read throws, so the later restore then writes 1.
        int result = 1;
        try {
            // Writing a secure setting needs a system permission; without it the write throws, and
            // the catch only logs it.
            if (sharedState.androidVersion<6) {
                result = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*Set the "Use mock locations" setting*/
    private void setMockLocationMode(int value){
        try {
            if (sharedState.androidVersion<6)
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Count movements and periodically show the interstitial ad*/
    final void recordMove(){
        // Button and motion moves are counted separately. Reaching 300 or 250 resets the count
        // whether or not an ad is loaded, so an ad that was not ready waits a full cycle.
        if(this.buttonMode) {
            sharedState.buttonMoveCount++;
            if (sharedState.buttonMoveCount >= 300) {
                sharedState.buttonMoveCount = 0;
                if (interstitialAd.isLoaded()) interstitialAd.show();
            }
        }else{
            //The number of movements will be lower on motion mode before showing the ad
            sharedState.motionMoveCount++;
            if (sharedState.motionMoveCount >= 250) {
                sharedState.motionMoveCount = 0;
                if (interstitialAd.isLoaded()) interstitialAd.show();
            }
        }
    }

    /*Load the next interstitial ad*/
    final void loadAd(){
        // The emulator is registered as a test device, so runs on an emulator receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
    }

    public void stopSimulation(){
        // Undoes only what the constructor set up for the chosen mode; the test provider stays
        // registered.
        if(buttonMode){
            windowManager.removeView(arrowsContainer);
        }else{
            sensorManager.unregisterListener(this);
        }
    }

    public FakeLocationView(Context context, Location initialLocation, int stepMeters, boolean buttonMode) {
        super(context);
        // The ad is set up first, so loading starts while the rest of the view is built, and
        // AdClosedListener loads another after each close.
        this.interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
        interstitialAd.setAdListener(new AdClosedListener(this));
        loadAd();
        this.context = context;
        this.stepMeters = stepMeters;
        this.buttonMode = buttonMode;
        this.location = initialLocation;
        arrowsContainer = new FrameLayout(context);
        // locationManager and sharedState must exist before the final push and before any step.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.altitude = 0;
        this.sharedState = new SharedLocationHolder();
        sharedState.sharedLocation=location;
        if(buttonMode) setupArrowsOverlay();
        else {
            this.calibrating=true;
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Motion mode needs both sensors. Without them a toast explains this, no listener is
            // registered, and the position stays where it was pushed.
            if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!=null&&sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
                motionEnabled = true;
                // Zero lets the first tilt check pass the 750 ms gap at once.
                lastMotionTime = 0;
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
            else Toast.makeText(context, "Your device does not have an accelerometer or magnetometer! You can only use the buttons! :(", Toast.LENGTH_LONG).show();
        }
        // The start position is pushed once at altitude 0, so other apps see it before any move.
        pushMockLocation(initialLocation.getLatitude(), initialLocation.getLongitude(), 0.0, 1.0f, 1.0f);
    }
}

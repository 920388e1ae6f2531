/*
 * Lets the user pick a start position on a map, pushes it to the mock GPS provider, and hands it
 * with the step size and mode to ControlService. onCreate restores saved settings, stops any
 * running service, and stores the major Android version in mapState for the mock-setting helpers.
 * It also asks for overlay permission and loads ads before requesting the map. onMapReady and
 * onMapClick then place a marker and push the chosen point, which pushMockLocation stores as
 * initialLocation for startControlService. The map type choice is saved in SharedPreferences.
 */
package com.jalrorel.fake_gps_movement;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener{

    private GoogleMap googleMap;
    Button startButton;
    private Button incrementButton;
    private Button decrementButton;
    TextView stepText;
    private Location initialLocation;
    int stepMeters;
    boolean useButtons;
    /**
     * Set by the start and stop methods here, not read back from the system.
     */
    boolean serviceRunning;
    private RadioButton buttonsRadio;
    private RadioButton motionRadio;
    private OverlayPermissionHelper permissionChecker;
    private SharedLocationHolder mapState;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * true means normal map tiles and false means satellite; the value is saved under "view".
     */
    private boolean normalView;
    private LocationManager locationManager;
    private RelativeLayout topInfoLayout;

    /*Set the "Use mock locations" setting*/
    private void setMockLocationMode(int value){
        try {
            if (mapState.androidVersion<6)
                Settings.Secure.putInt(getContentResolver(),Settings.Secure.ALLOW_MOCK_LOCATION, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Get current state of the "Use mock locations" setting and enable it*/
    private int getMockLocationMode(){
        // 1 is kept when the version is 6 or above or when the read throws, so the later restore
        // writes 1 or nothing.
        int result = 1;
        try {
            // Below 6 the old value is saved and the setting is forced on. setMockLocationMode
            // puts the saved value back once the push ends, whether or not it succeeds.
            if (mapState.androidVersion<6) {
                result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*Load the next interstitial ad*/
    final void loadInterstitialAd(){
        // The emulator is registered as a test device, so runs on an emulator receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
    }

    final void startControlService() {
        Intent intent = new Intent(this, ControlService.class);
        // These keys match the ones ControlService reads: "init_location", "step" and
        // "use_buttons".
        intent.putExtra("init_location", this.initialLocation);
        intent.putExtra("step", this.stepMeters);
        intent.putExtra("use_buttons", this.useButtons);
        startService(intent);
        serviceRunning = true;
    }

    final void stopControlService() {
        Intent intent = new Intent(this, ControlService.class);
        stopService(intent);
        // Stopping a service that is not running has no effect, so onCreate can call this
        // unconditionally.
        serviceRunning = false;
    }

    public void pushMockLocation(double latitude, double longitude, double altitude, float bearing, float speed) {
        int mockMode = getMockLocationMode();
        try{
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setBearing(bearing);
            loc.setAccuracy(1);
            loc.setSpeed(speed);
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            loc.setTime(System.currentTimeMillis());
            // The pushed point becomes initialLocation, which startControlService passes to the
            // service.
            this.initialLocation = loc;
            try {
                // Unlike FakeLocationView, this adds and enables the provider on every push.
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            }
            catch (IllegalArgumentException e) {
                // Older releases refuse to add the provider again; the one already added is used.
            }
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, loc);
        }
        catch (SecurityException e) {
            // A missing mock-location permission is reported with a dialog that points to the
            // developer settings and the store page.
            final AlertDialog pushMockAlert = new AlertDialog.Builder(MapsActivity.this).create();
            pushMockAlert.setMessage(
                    "You need to enable the mock locations permission in developer settings for this application to work." +
                    " If you don't want to enable this permission you can install Fake GPS Movement as a system application." +
                    " More information on the official Google PlayStore page of this app.");
            pushMockAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "Store Page", new MockPermissionStoreListener(this));
            pushMockAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DismissDialogListener(this, pushMockAlert));
            pushMockAlert.show();
            e.printStackTrace();
        }catch(Exception e){
        }
        finally {
            // Other exceptions are dropped without a trace; the finally block still restores the
            // saved setting.
            setMockLocationMode(mockMode);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        this.googleMap.getUiSettings().a(false);
        LatLng ateni = new LatLng(37.9753, 23.7361);
        try {
            // requestPermissions returns at once, so on a first run setMyLocationEnabled can throw
            // SecurityException; the catch lets map setup continue.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
            this.googleMap.setMyLocationEnabled(true);
            if (normalView) this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The camera starts at a fixed point until a position is known.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(ateni));
        this.googleMap.setOnMapClickListener(this);
        // initialLocation is non-null only when the activity was opened with an "init_location"
        // extra, as from the service's notification. The holder's shared location then replaces
        // it, and it is marked, pushed and zoomed to before the start button is shown.
        if (initialLocation != null) {
            initialLocation = mapState.sharedLocation;
            googleMap.addMarker(new MarkerOptions().position(new LatLng(this.initialLocation.getLatitude(), this.initialLocation.getLongitude())).title("Your new initial position!"));
            pushMockLocation(this.initialLocation.getLatitude(), this.initialLocation.getLongitude(), 1.0, 1.0f, 1.0f);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.initialLocation.getLatitude(), this.initialLocation.getLongitude()), 10.0f));
            startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // Clearing first leaves a single marker on the map.
        this.googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(point).title("Your new initial position!"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        // mapClickCount cycles 0, 1, 2. Click 1 shows a loaded ad and counts to 1, click 2 counts
        // to 2, and click 3 counts to 3, which resets to 0, so an ad is offered on every third
        // click.
        if(interstitialAd.isLoaded() && mapState.mapClickCount==0) interstitialAd.show();
        mapState.mapClickCount++;
        if(mapState.mapClickCount>2)mapState.mapClickCount=0;
        startButton.setVisibility(View.VISIBLE);
        // Pushing also stores the point as initialLocation for the start button.
        pushMockLocation(point.latitude, point.longitude, 1.0, 1.0f, 1.0f);

    }

    public void changeView(View v){
        if(normalView){
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            normalView = false;
        }else{
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            normalView = true;
        }
        prefsEditor.putBoolean("view", normalView);
        // commit writes synchronously, so the choice is saved before the method returns.
        prefsEditor.commit();
    }

    public void hideInfo(View v){
        topInfoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        prefs = this.getSharedPreferences("fgm_save_file", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        this.startButton = findViewById(R.id.startBtn);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.initialLocation = (Location) extras.get("init_location");
        }

        mapState = new SharedLocationHolder();

        // A session left from an earlier start is stopped as soon as the map screen opens, which
        // ends its overlay or its sensor listening.
        stopControlService();

        String version = Build.VERSION.RELEASE;
        // The major version is taken from RELEASE: "5.1.1" gives 5 and "8" gives 8. A non-numeric
        // release makes parseInt throw.
        int dotIndex = version.indexOf('.');
        String release = dotIndex >= 0 ? version.substring(0, dotIndex) : version;
        mapState.androidVersion=Integer.parseInt(release);

        if(mapState.androidVersion>=6){
            AlertDialog inform = new AlertDialog.Builder(MapsActivity.this).create();
            inform.setMessage("You are using Android Marshmallow or newer. Keep in mind that this application does not work without the mock location permission even when it is installed as a system app. This problem does not occur on Android KitKat and Lollipop. An update for your device will be released soon!");
            inform.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DismissDialogOkListener(this, inform));
            inform.show();
        }

        this.buttonsRadio = findViewById(R.id.buttons_radio);
        this.motionRadio = findViewById(R.id.motion_radio);

        // Defaults are a 1 m step, button mode and the normal map.
        this.stepMeters = this.prefs.getInt("step_meters", 1);
        this.useButtons = this.prefs.getBoolean("use_buttons", true);
        this.normalView = this.prefs.getBoolean("view", true);
        if(this.useButtons) this.buttonsRadio.setChecked(true);
        else this.motionRadio.setChecked(true);
        this.stepText = findViewById(R.id.stepTxt);
        this.stepText.setText("Step: " + this.stepMeters + "m");
        this.incrementButton = findViewById(R.id.incButton);
        this.decrementButton = findViewById(R.id.decButton);

        motionRadio.setOnClickListener(new DisableButtonsClickListener(this));

        buttonsRadio.setOnClickListener(new EnableButtonsClickListener(this));

        try {
            this.permissionChecker = new OverlayPermissionHelper(this);
            // The button-mode window needs permission to draw over other apps; if that is missing
            // the settings screen is opened, and any failure here is only logged.
            if (!permissionChecker.canDrawOverlays()) {
                startActivityForResult(permissionChecker.overlayPermissionIntent(), 2121);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        incrementButton.setOnTouchListener(new StepIncreaseTouchListener(this));
        decrementButton.setOnTouchListener(new StepDecreaseTouchListener(this));

        this.startButton.setOnClickListener(new BackgroundToggleClickListener(this));

        /*AD INITIALIZATIONS*/
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
        interstitialAd.setAdListener(new MapsAdClosedListener(this));
        loadInterstitialAd();

        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, after the start button, the ad and mapState used
        // there have been set above.
        mapFrag.getMapAsync(this);
        this.topInfoLayout = findViewById(R.id.topInfo);
    }

    public void showMoreInfo(View v){
        final AlertDialog helpAlert = new AlertDialog.Builder(MapsActivity.this).create();
        helpAlert.setMessage(
                "This application helps you " +
                "spoof your GPS position, and also move on the map.\nFirstly, you will have to click " +
                "on the map to set an initial position. When you are happy with your initial position, you " +
                "can use the arrows to move. By clicking on the \"Run in Background\" button, " +
                "the application will run on the background, and only the arrows will be visible.\n" +
                "You can now move inside any other location-based application! In addition to the buttons, " +
                "you can use your device's accelerometer and magnetometer to change your position." +
                " When you select \"Motion Movement\" and click the \"Run in Background\" button," +
                " the sensors will be calibrated, and you will have to tilt your device to move." +
                " If you shake your device, the motion movement will be paused, and you will have to shake it again to continue." +
                " If you are not satisfied with the calibration," +
                " you will have to reconfigure the sensors, by getting back to the maps, and clicking" +
                " \"Run in Background\" again. If you need more information on how to take full advantage of this application" +
                " or on our advertisement strategy, please visit the official Play Store page. Enjoy!");
        helpAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "Store Page", new StorePageListener(this));
        helpAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DismissDialogCancelListener(this, helpAlert));
        helpAlert.show();
    }
}

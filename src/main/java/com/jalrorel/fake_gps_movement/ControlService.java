/*
 * Foreground service that runs the movement simulator while the map screen is away. onStartCommand
 * copies the start location, step size and mode from the intent extras into fields, builds a
 * FakeLocationView from them, and then goes foreground with a notification whose tap reopens
 * MapsActivity with the start location. onDestroy stops the simulator and removes the
 * notification, and binding is not supported.
 */
package com.jalrorel.fake_gps_movement;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

public class ControlService extends Service {

    private Location initialLocation;
    private int stepMeters;
    private boolean useButtons;
    private FakeLocationView simulator;

    private Notification buildNotification(PendingIntent mapIntent) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getText(R.string.notificationTitle))
                .setContentText(getText(R.string.notificationText))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(mapIntent);
        return builder.build();
    }

    private void startSimulator() {
        simulator = new FakeLocationView(this, this.initialLocation, this.stepMeters, this.useButtons);
    }

    /**
     * Relies on onStartCommand having built the simulator, and clears the reference afterwards so
     * the view is no longer held here.
     */
    private void stopSimulator(){
        simulator.stopSimulation();
        simulator = null;
    }

    private PendingIntent createMapsIntent() {
        Intent mapIntent = new Intent(this, MapsActivity.class);
        mapIntent.putExtra("init_location", this.initialLocation);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for this request, so the
        // notification carries the extra put here.
        return PendingIntent.getActivity(this, 0, mapIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopSimulator();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // Without extras the fields keep their earlier values, and the simulator is still built
        // from them.
        if (extras!=null){
            this.initialLocation = (Location) extras.get("init_location");
            this.stepMeters = extras.getInt("step");
            this.useButtons = extras.getBoolean("use_buttons");
        }
        startSimulator();
        startForeground(999, buildNotification(createMapsIntent()));
        // After the process is killed, the system restarts the service with this same intent.
        return START_REDELIVER_INTENT;
    }
}

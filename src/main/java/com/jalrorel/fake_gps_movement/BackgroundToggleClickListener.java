/*
 * Switches the control service on or off according to the activity's serviceRunning flag, then
 * relabels the start button to offer the opposite action.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;

class BackgroundToggleClickListener implements View.OnClickListener {
    final MapsActivity activity;

    BackgroundToggleClickListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.serviceRunning) {
            activity.stopControlService();
            activity.startButton.setText("Run in\nBackground!");
        } else {
            activity.startControlService();
            // The activity is closed right after the service starts, so the label change below is
            // applied to an activity that is finishing.
            activity.finish();
            activity.startButton.setText("Stop Running\nin Background!");
        }
    }

}

/*
 * Click handler for the overlay's up arrow. It counts the move, steps the position north by
 * stepMeters, pushes the position to the mock provider, and shows the new coordinates.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;
import android.widget.TextView;

class StepButtonListener implements View.OnClickListener {

    final FakeLocationView locationView;
    final TextView infoText;

    StepButtonListener(FakeLocationView fakeLocationView, TextView textView) {
        this.locationView = fakeLocationView;
        this.infoText = textView;
    }

    public void onClick(View v) {
        // recordMove runs before the step, so an interstitial can appear on the very click that
        // reaches the threshold.
        this.locationView.recordMove();
        this.locationView.shiftLatitude(locationView.stepMeters);
        this.locationView.pushMockLocation(locationView.location.getLatitude(), locationView.location.getLongitude(), locationView.altitude, 1.0f, 1.0f);
        this.infoText.setText("Lat: " + this.locationView.location.getLatitude() + "\nLon: " + this.locationView.location.getLongitude() + "\nHeight: " + this.locationView.location.getAltitude() + "m");
    }

}

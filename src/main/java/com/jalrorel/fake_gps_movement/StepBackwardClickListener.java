/*
 * Moves the faked position one step backward along latitude on each click. It records the move and
 * shifts latitude by the negated step size. It then pushes the resulting latitude, longitude and
 * altitude as a mock location and refreshes the coordinate readout.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;
import android.widget.TextView;

class StepBackwardClickListener implements View.OnClickListener {
    final FakeLocationView controller;
    final TextView coordinatesView;

    StepBackwardClickListener(final FakeLocationView controller, final TextView coordinatesView) {
        this.controller = controller;
        this.coordinatesView = coordinatesView;
    }

    @Override
    public void onClick(View v) {
        controller.recordMove();

        // The sign picks the direction, so a step of 5 passes -5; stepMeters is read at click
        // time, so changes from the step controls apply to the next click.
        controller.shiftLatitude(-controller.stepMeters);
        controller.pushMockLocation(
                controller.location.getLatitude(),
                controller.location.getLongitude(),
                controller.altitude,
                1.0F,
                1.0F);
        coordinatesView.setText("Lat: " + controller.location.getLatitude() + "\nLon: " + controller.location.getLongitude() + "\nHeight: " + controller.location.getAltitude() + "m");

    }

}

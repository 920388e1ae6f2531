/*
 * Moves the faked position one step right along longitude on each click. It records the move and
 * shifts longitude by the positive step size. It then pushes the resulting latitude, longitude and
 * altitude as a mock location and refreshes the coordinate text.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;
import android.widget.TextView;

class StepRightClickListener implements View.OnClickListener {
    final FakeLocationView controller;
    final TextView coordinatesView;

    StepRightClickListener(final FakeLocationView controller, final TextView coordinatesView) {
        this.controller = controller;
        this.coordinatesView = coordinatesView;
    }

    @Override
    public void onClick(View v) {
        controller.recordMove();

        // The step is passed unnegated, the mirror of the left button; a step of 10 passes 10,
        // read from the controller at the moment of the click.
        controller.shiftLongitude(controller.stepMeters);
        controller.pushMockLocation(
                controller.location.getLatitude(),
                controller.location.getLongitude(),
                controller.altitude,
                1.0F,
                1.0F);
        coordinatesView.setText("Lat: " + controller.location.getLatitude() + "\nLon: " + controller.location.getLongitude() + "\nHeight: " + controller.location.getAltitude() + "m");

    }

}

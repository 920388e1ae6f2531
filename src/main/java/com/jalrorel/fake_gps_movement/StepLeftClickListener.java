/*
 * Moves the faked position one step left along longitude on each click. It records the move and
 * shifts longitude by the negated step size. It then pushes the new latitude, longitude and
 * altitude as a mock location and updates the on-screen coordinates.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;
import android.widget.TextView;

class StepLeftClickListener implements View.OnClickListener {
    final FakeLocationView controller;
    final TextView coordinatesView;

    StepLeftClickListener(final FakeLocationView controller, final TextView coordinatesView) {
        this.controller = controller;
        this.coordinatesView = coordinatesView;
    }

    @Override
    public void onClick(View v) {
        controller.recordMove();

        // Negating the step sets the direction; a step of 10 passes -10, and the value is read at
        // click time, so a changed step size applies at once.
        controller.shiftLongitude(-controller.stepMeters);
        controller.pushMockLocation(
                controller.location.getLatitude(),
                controller.location.getLongitude(),
                controller.altitude,
                1.0F,
                1.0F);
        coordinatesView.setText("Lat: " + controller.location.getLatitude() + "\nLon: " + controller.location.getLongitude() + "\nHeight: " + controller.location.getAltitude() + "m");

    }

}

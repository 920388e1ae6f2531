/*
 * Lowers the faked altitude by one on each click and republishes the controller's current position
 * so the readout matches. It records the move first. It writes the new height into both the
 * controller's altitude field and its Location, then publishes that Location through
 * SharedLocationHolder for other components.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;
import android.widget.TextView;

class AltitudeDownClickListener implements View.OnClickListener {
    final FakeLocationView controller;
    final TextView coordinatesView;

    AltitudeDownClickListener(final FakeLocationView controller, final TextView coordinatesView) {
        this.controller = controller;
        this.coordinatesView = coordinatesView;
    }

    @Override
    public void onClick(View v) {
        controller.recordMove();

        // The altitude field is what gets pushed below, so it changes first and is then copied
        // into location to keep the two in step; for example, 10 becomes 9.
        controller.altitude -= 1;
        controller.location.setAltitude(controller.altitude);
        SharedLocationHolder.sharedLocation = controller.location;
        controller.pushMockLocation(
                controller.location.getLatitude(),
                controller.location.getLongitude(),
                controller.altitude,
                1.0F,
                1.0F);
        // The height here is read back from location, not from the field, so it matches only
        // because of the setAltitude call above.
        coordinatesView.setText("Lat: " + controller.location.getLatitude() + "\nLon: " + controller.location.getLongitude() + "\nHeight: " + controller.location.getAltitude() + "m");
    }

}

/*
 * Shows a long toast, using the controller's context, saying a shake was detected and motion
 * movement is now disabled; as a Runnable it can be posted for later execution.
 */
package com.jalrorel.fake_gps_movement;

import android.widget.Toast;

class ShakeDetectedToastRunnable implements Runnable {
    final FakeLocationView controller;

    ShakeDetectedToastRunnable(final FakeLocationView controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Toast.makeText(controller.context, "Detected a shake. Motion Movement is now disabled.", Toast.LENGTH_LONG).show();
    }

}

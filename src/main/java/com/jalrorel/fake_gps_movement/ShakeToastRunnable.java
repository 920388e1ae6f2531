/*
 * Shows a long toast saying a shake turned motion movement back on; FakeLocationView posts it to
 * the main looper when a shake sets motionEnabled to true.
 */
package com.jalrorel.fake_gps_movement;

import android.widget.Toast;

class ShakeToastRunnable implements Runnable{

    final FakeLocationView locationView;

    ShakeToastRunnable(FakeLocationView fakeLocationView) {
        this.locationView = fakeLocationView;
    }

    public void run()
    {
        Toast.makeText(this.locationView.context, "Detected a shake. Motion Movement is now enabled.", Toast.LENGTH_LONG).show();
    }

}

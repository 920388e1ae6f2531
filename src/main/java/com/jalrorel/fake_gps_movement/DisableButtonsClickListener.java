/*
 * Turns off button-driven movement by clearing the activity's useButtons flag and committing it
 * under the "use_buttons" key through the activity's preferences editor.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;

class DisableButtonsClickListener implements View.OnClickListener {
    final MapsActivity activity;

    DisableButtonsClickListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.useButtons = false;
        activity.prefsEditor.putBoolean("use_buttons", activity.useButtons);
        activity.prefsEditor.commit();
    }
}

/*
 * Turns on button-driven movement by setting the activity's useButtons flag and committing it
 * under the "use_buttons" key through the activity's preferences editor.
 */
package com.jalrorel.fake_gps_movement;

import android.view.View;

class EnableButtonsClickListener implements View.OnClickListener {
    final MapsActivity activity;

    EnableButtonsClickListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.useButtons = true;
        activity.prefsEditor.putBoolean("use_buttons", activity.useButtons);
        activity.prefsEditor.commit();
    }
}

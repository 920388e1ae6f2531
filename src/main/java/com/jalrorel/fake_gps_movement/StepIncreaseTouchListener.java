/*
 * Touch handler that increases the movement step by one on the initial press and on each move
 * event while the finger stays down. After each change it refreshes the label and commits the
 * value under "step_meters". It returns true for every event, consuming the touch so no click is
 * delivered.
 */
package com.jalrorel.fake_gps_movement;

import android.view.MotionEvent;
import android.view.View;

class StepIncreaseTouchListener implements View.OnTouchListener {
    final MapsActivity activity;

    StepIncreaseTouchListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
            // Upper bound: values up to 999 are still incremented, so the largest reachable step
            // is 1000; for example, 999 becomes 1000, after which presses change nothing.
            if(activity.stepMeters <= 999) {
                activity.stepMeters++;
                activity.stepText.setText("Step: " + activity.stepMeters + "m");
                activity.prefsEditor.putInt("step_meters", activity.stepMeters);
                activity.prefsEditor.commit();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap gives one increment; holding and dragging adds one more per move event, so the
            // rate follows how often move events arrive.
            if(activity.stepMeters <= 999) {
                activity.stepMeters++;
                activity.stepText.setText("Step: " + activity.stepMeters + "m");
                activity.prefsEditor.putInt("step_meters", activity.stepMeters);
                activity.prefsEditor.commit();
            }
        }
        return true;
    }
}

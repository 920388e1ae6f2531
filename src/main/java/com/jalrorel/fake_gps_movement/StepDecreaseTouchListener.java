/*
 * Touch handler that reduces the movement step by one on the initial press and on each move event
 * while the finger is down. After each change it updates the label and commits the value under
 * "step_meters". Returning true for every event consumes the touch, so the view's own click
 * handling never runs.
 */
package com.jalrorel.fake_gps_movement;

import android.view.MotionEvent;
import android.view.View;

class StepDecreaseTouchListener implements View.OnTouchListener {
    final MapsActivity activity;

    StepDecreaseTouchListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
            // Lower bound: only values above 1 are decremented, so the step never drops below 1;
            // for example, 2 becomes 1 and then stays there while the touch is still consumed.
            if(activity.stepMeters > 1) {
                activity.stepMeters--;
                activity.stepText.setText("Step: " + activity.stepMeters + "m");
                activity.prefsEditor.putInt("step_meters", activity.stepMeters);
                activity.prefsEditor.commit();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Same decrement as the move branch, so a plain tap changes the step by exactly one,
            // while dragging keeps lowering it with each move event.
            if(activity.stepMeters > 1) {
                activity.stepMeters--;
                activity.stepText.setText("Step: " + activity.stepMeters + "m");
                activity.prefsEditor.putInt("step_meters", activity.stepMeters);
                activity.prefsEditor.commit();
            }
        }
        return true;
    }
}

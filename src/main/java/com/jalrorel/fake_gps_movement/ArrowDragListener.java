/*
 * Drags the floating arrows window with the finger. A press records the window's origin and the
 * raw touch point. Each move then sets the origin to that start plus the finger's offset and asks
 * the view's WindowManager to lay out the arrows container again.
 */
package com.jalrorel.fake_gps_movement;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class ArrowDragListener implements View.OnTouchListener {

    private int startX;
    private int startY;
    private int touchX;
    private int touchY;
    final FakeLocationView locationView;
    final WindowManager.LayoutParams layoutParams;

    ArrowDragListener(FakeLocationView fakeLocationView, WindowManager.LayoutParams layoutParams) {
        this.locationView = fakeLocationView;
        this.layoutParams = layoutParams;
    }

    public boolean onTouch(View v, MotionEvent event) {

        boolean handled = true;
        int eventAction = event.getAction();
        // Raw screen coordinates are used because the button moves with the window, so coordinates
        // relative to the view would shift under the finger while it drags.
        int X = (int)event.getRawX();
        int Y = (int)event.getRawY();

        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                this.startX = this.layoutParams.x;
                this.startY = this.layoutParams.y;
                this.touchX = X;
                this.touchY = Y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: origin x 100 and a press at raw x 300, with the finger now at 350,
                // gives x = 100 + 50 = 150.
                this.layoutParams.x = this.startX + (X - this.touchX);
                this.layoutParams.y = this.startY + (Y - this.touchY);
                this.locationView.windowManager.updateViewLayout(this.locationView.arrowsContainer, this.layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                handled = false;
                break;
        }

        // Returning true for the press keeps the following move and up events coming to this
        // listener.
        return handled;
    }
}

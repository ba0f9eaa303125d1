/*
 * Closes the host activity when a touch gesture ends at least 50 pixels to the right of where it
 * started, with less than 50 pixels of vertical drift. The down position is kept in fields until
 * the matching up event is compared against it.
 */
package com.lantatia.snapdeal.listener;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lantatia.snapdeal.R;

public class SwipeRightToCloseListener implements View.OnTouchListener {

    float x1;
    float x2;
    float y1;
    float y2;
    /**
     * One value serves both tests: the minimum rightward travel and the maximum vertical drift, in
     * pixels.
     */
    float swipethreshold = 50;

    private Activity activity;

    public SwipeRightToCloseListener(Activity activity) {
        this.activity =  activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            //when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN:
            {
                x1 = event.getX();
                y1 = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                x2 = event.getX();
                y2 = event.getY();
                /**
                 自动关闭处理
                 */
                if ( x1 < (x2-swipethreshold) && Math.abs(y1-y2)<swipethreshold ) {
                    // Example: down at (100, 200) and up at (180, 220) give 100 < 130 and 20 < 50,
                    // so the activity finishes; a leftward or mostly vertical gesture does
                    // nothing.
                    activity.finish();
                    // Sets only an exit animation, with no enter animation, and is called right
                    // after finish() so that it applies to this close.
                    activity.overridePendingTransition(0, R.anim.slide_right_to_left);
                }
                break;
            }
        }

        // Leaves the event unconsumed, so the view's own touch handling still runs.
        return false;
    }
}

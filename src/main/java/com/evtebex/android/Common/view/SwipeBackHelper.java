/*
 * Detects a fast rightward swipe from the touch events passed to handleTouch and calls onSwipeBack
 * at most once per gesture. The VelocityTracker is created on first use and recycled on up or
 * cancel.
 */
package com.evtebex.android.Common.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public abstract class SwipeBackHelper {
    private VelocityTracker velocityTracker;
    private float downX;
    private float moveX;

    boolean swiped = false;

    private void recycleTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void trackVelocity(MotionEvent event) {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private int computeXVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

    public abstract void onSwipeBack();

    public boolean handleTouch(MotionEvent event) {
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                int disX = (int) (moveX - downX);
                int velocityX = computeXVelocity();
                // A move 30 px right of downX at 1200 px/s fires; 15 px, or 800 px/s, does not.
                // Because velocity is an absolute value, only disX enforces the rightward
                // direction.
                if (disX > 20 && velocityX > 1000 && !swiped) {
                    swiped = true;
                    onSwipeBack();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_DOWN:
                swiped = false;
                downX = event.getRawX();
                if (event.getX() < 100) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recycleTracker();
                return false;
            default:
                return false;
        }

    }
}

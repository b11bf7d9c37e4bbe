/*
 * Turns fling gestures into horizontal navigation calls. A GestureDetector feeds onFling, which
 * compares the horizontal travel against a density-scaled distance and the horizontal speed
 * against a fixed threshold, then calls swipeLeft or swipeRight on the SwipeNavigated target.
 */
package com.jalbebex.findmyheadset.utilities.gestures;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listens to left/right swipes.
 *
 */
public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_THRESHOLD_VELOCITY = 80;
    private static final int SWIPE_THRESHOLD_DISTANCE = 35;

    private SwipeNavigated mSwipeNavigatedScreen;
    private float mScreenDensityFactor = 1.0f;

    public SwipeListener( Activity parentActivity,
                          SwipeNavigated swipeNavigatedScreen ) {
        DisplayMetrics metrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
        mScreenDensityFactor = metrics.density;

        mSwipeNavigatedScreen = swipeNavigatedScreen;
    }

    /**
     * Scales the 35 threshold by screen density, e.g. density 2.0 gives 70 px.
     */
    private float getSwipeMinDistance() { return SWIPE_THRESHOLD_DISTANCE * mScreenDensityFactor; }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Only the x axis counts: going from 300 to 200 px at density 2.0 is 100 > 70, and with
        // |velocityX| above 80 it is a left swipe. Returning true consumes the fling.
        if( ( e1.getX() - e2.getX()) > getSwipeMinDistance() &&
            ( Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY ) ) {
            mSwipeNavigatedScreen.swipeLeft();
            return true;
        }
        else if( ( e2.getX() - e1.getX() ) > getSwipeMinDistance() &&
                 ( Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY ) ) {
            mSwipeNavigatedScreen.swipeRight();
            return true;
        }

        return false;
    }
}

/*
 * Feeds FindMyHeadsetApp's visibility flag from the activity lifecycle. Android pauses the leaving
 * activity before resuming the next, so switching between two of these activities leaves the flag
 * true.
 */
package com.jalbebex.findmyheadset.activities.abstraction;

import android.support.v4.app.FragmentActivity;

import com.jalbebex.findmyheadset.application.FindMyHeadsetApp;

/**
 * Base of the app's activities. It tells {@link FindMyHeadsetApp} whether one of them is visible.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        FindMyHeadsetApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FindMyHeadsetApp.activityPaused();
    }
}

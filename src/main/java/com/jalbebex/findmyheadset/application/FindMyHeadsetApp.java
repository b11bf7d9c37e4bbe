/*
 * Holds one static visibility flag, set by BaseFragmentActivity on resume and cleared on pause,
 * which any code can read without an Application instance.
 */
package com.jalbebex.findmyheadset.application;

import android.app.Application;

/**
 * The app's Application. It keeps whether one of the app's activities is visible, as its
 * BaseFragmentActivity reports on resume and pause.
 */
public class FindMyHeadsetApp extends Application {

    /**
     * False until an activity first resumes.
     */
    private static boolean sActivityVisible;

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }
}

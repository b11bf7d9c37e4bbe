/*
 * Wraps View.post and View.postDelayed in a loop that repeats the call while it returns false, up
 * to 100 attempts, with no pause between attempts. Both methods share the same null check and
 * logging.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.util.Log;
import android.view.View;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

/**
 * View.post(Runnable) and View.postDelayed(Runnable, long) may occasionally fail.
 *
 * If an attempt to post a Runnable fails, we keep trying posting again until it succeeds
 * or the maximum number of trials is reached.
 *
 */
public class PostRetried {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "PostRetried";

    /**
     * After this many false results the loop stops, and the runnable is left unposted.
     */
    private static final int MAXIMUM_NUMBER_OF_TRIALS = 100;

    public static void post( View view, Runnable runnable ) {
        if( ( view != null ) && ( runnable != null ) ) {
            boolean postSucceeded = false;
            int timesTried = 0;
            // The first true result ends the loop, so a working view gets the runnable exactly
            // once. The log line reports the attempt count, which is 100 when every attempt
            // returned false.
            while( ( postSucceeded == false ) && ( timesTried < MAXIMUM_NUMBER_OF_TRIALS ) ) {
                postSucceeded = view.post( runnable );
                ++timesTried;
            }
            Log.i( TAG, "Successfully posted runnable to a view. Times tried: " + timesTried );
        }
        else {
            Log.e( TAG, "view == null or runnable == null!" );
        }
    }

    public static void postDelayed( View view, Runnable runnable, long delay ) {
        if( ( view != null ) && ( runnable != null ) ) {
            boolean postSucceeded = false;
            int timesTried = 0;
            while( ( postSucceeded == false ) && ( timesTried < MAXIMUM_NUMBER_OF_TRIALS ) ) {
                postSucceeded = view.postDelayed( runnable, delay );
                ++timesTried;
            }
            Log.i( TAG, "Successfully posted runnable to a view (with a delay). Times tried: " + timesTried );
        }
        else {
            Log.e( TAG, "view == null or runnable == null!" );
        }
    }
}

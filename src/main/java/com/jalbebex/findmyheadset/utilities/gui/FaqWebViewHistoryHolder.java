/*
 * Keeps one WebView history Bundle in a static field, so it outlives any single fragment or
 * activity for the life of the process. Callers store it with setHistory, check
 * isHistoryAvailable, read it with getHistory, and drop it with resetHistory.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jalbebex.findmyheadset.activities.fragments.FaqFragment;

/**
 * Holds the Bundle with the WebView Back-Forward list and uses it for restoring.
 *
 */
public class FaqWebViewHistoryHolder {
    private static Bundle sBundle = null;

    public static Bundle getHistory() {
        return sBundle;
    }
    public static void setHistory( Bundle historyBundle ) { sBundle = historyBundle; }

    public static boolean isHistoryNull() { return sBundle == null; }
    private static boolean isHistoryEmpty() {
        return isHistoryNull() || sBundle.isEmpty();
    }

    /**
     * Returns true only for a non-null, non-empty bundle on an SDK below ICE_CREAM_SANDWICH_MR1.
     * On newer SDKs it returns false even when a bundle is stored.
     */
    public static boolean isHistoryAvailable() {
        return ( !isHistoryEmpty() && !isSdkVersionWithBuggyWebViewStateRestore() );
    }

    private static boolean isSdkVersionWithBuggyWebViewStateRestore() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // SDK API >= 15 doesn't restore WebView state
        boolean isBuggy = ( sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 );
        Log.v( FaqFragment.TAG, "SDK version: " + sdkVersion +
                ". Is it with buggy WebView.restoreState() function: " + isBuggy );
        return isBuggy;
    }

    public static void resetHistory() { sBundle = null; }
}

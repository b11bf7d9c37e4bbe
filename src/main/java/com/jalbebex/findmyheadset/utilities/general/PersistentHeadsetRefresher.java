/*
 * Keeps re-sending the bonded-devices and connected-device requests every 250 ms until both
 * responses arrive or the fragment pauses. onFirstTimeRequestsSent starts the repetition and the
 * other two callbacks stop it; all three share one Timer field.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.util.Log;

import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHelper;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.util.Timer;
import java.util.TimerTask;

public class PersistentHeadsetRefresher {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "PersistentHeadsetRefresher";
    private static final long REFRESH_RATE = 250L; // milliseconds
    private Timer mTimer;

    public void onFirstTimeRequestsSent(final CommunicatorHelper persistentHeadsetCommunicatorHelper) {
        // Cancelling first keeps repeated calls from leaving an older timer running; a cancelled
        // Timer cannot be rescheduled, so a new one is created.
        clearTimer();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                persistentHeadsetCommunicatorHelper.getAllBondedDevicesRequest();
                persistentHeadsetCommunicatorHelper.getConnectedDeviceRequest();
                Log.d(TAG, "Resent the service requests for refreshing the state.");
            }
        }, REFRESH_RATE, REFRESH_RATE);
        Log.d(TAG, "Scheduled the periodic timer for state refreshing.");
    }

    private void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void onBothResponsesReceived() {
        clearTimer();
        Log.d(TAG, "Both service responses received, no need for further refreshing of state.");
    }

    public void onFragmentPause() {
        clearTimer();
        Log.d(TAG, "The fragment is paused, no need for further refreshing of state.");
    }
}

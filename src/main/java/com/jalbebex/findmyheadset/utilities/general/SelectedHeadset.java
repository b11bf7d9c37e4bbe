/*
 * Holds one static BluetoothDevice shared by every screen and service in the process, set and
 * cleared explicitly. getOrRelaunch is the guarded read: it returns the device, or starts
 * MainFragmentActivity and returns null.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

/**
 * The headset the user looks for, held for the life of the process. When it is asked for and
 * there is none (the process was restarted on some inner screen), the app is relaunched from
 * MainFragmentActivity, which selects one again.
 */
public class SelectedHeadset {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + SelectedHeadset.class.getSimpleName();

    /**
     * Volatile, so a device set on one thread is seen by the others without locking.
     */
    private static volatile BluetoothDevice sSelectedHeadset;

    public static boolean isNull() {
        return sSelectedHeadset == null;
    }

    public static boolean isThereASelectedHeadset() {
        return sSelectedHeadset != null;
    }

    public static void set(BluetoothDevice bluetoothDevice) {
        sSelectedHeadset = bluetoothDevice;
    }

    public static void reset() {
        sSelectedHeadset = null;
    }

    /**
     * @return the selected headset, or null after starting the relaunch
     */
    public static BluetoothDevice getOrRelaunch(Context context) {
        // Read once into a local, so the null test and the returned value agree even if reset runs
        // on another thread in between.
        BluetoothDevice selectedHeadset = sSelectedHeadset;
        if (selectedHeadset == null) {
            Log.w(TAG, "No selected headset, relaunching the app.");
            Intent intent = new Intent(context, MainFragmentActivity.class);
            // NEW_TASK is required when the context is not an Activity, such as a service.
            // CLEAR_TOP closes any activities above an existing MainFragmentActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        // Callers must still handle null here, because the relaunch is asynchronous and does not
        // stop the current code.
        return selectedHeadset;
    }
}

package com.jalbebex.findmyheadset.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for location service intents. Received broadcasts are ignored.
 */
public class LocationServiceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every broadcast is dropped here; any action delivered to this receiver has no effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

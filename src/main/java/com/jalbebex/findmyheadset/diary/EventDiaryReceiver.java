/*
 * Forwards every broadcast it receives to EventDiaryService through startService, with all the
 * extras copied. Headset ACL and vendor-specific events are relabelled as Communicator traffic, so
 * the service's Communicator finds the original action in the origin extra. Other actions, such as
 * boot or calls, reach the service under their own action.
 */
package com.jalbebex.findmyheadset.diary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbebex.findmyheadset.utilities.communicator.Communicator;

/**
 * Hands the broadcasts of the manifest to {@link EventDiaryService}: the headset's ACL and
 * vendor-specific ones as TO_COMMUNICATOR intents for its Communicator, with the broadcast's
 * action as origin, and the system ones (boot, shutdown, Wi-Fi, calls) under their own action.
 * The extras go along.
 */
public class EventDiaryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The broadcast's action is copied first, so any action not matched below keeps it
        // unchanged.
        Intent serviceIntent = new Intent(context, EventDiaryService.class).putExtras(intent).setAction(action);
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
            // Overwrites the action set above. The origin extra keeps the broadcast's action, and
            // Communicator.handleIntent restores it as the intent's action before the handlers see
            // it.
            serviceIntent.setAction(Communicator.TO_COMMUNICATOR_ACTION);
            serviceIntent.putExtra(Communicator.ORIGIN_EXTRA, action);
        }
        context.startService(serviceIntent);
    }
}

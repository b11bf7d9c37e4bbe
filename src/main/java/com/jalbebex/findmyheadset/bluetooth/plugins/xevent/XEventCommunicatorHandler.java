/*
 * Parses vendor-specific headset broadcasts whose command is +XEVENT and keeps the last wearing
 * and charging state per headset address in static maps. It then calls onDonEvent, onDoffEvent or
 * onChargingEvent. getWearingStateRequest reads the wearing map back through
 * onGetWearingStateResponse. By default these callbacks only log; subclasses override them.
 */
package com.jalbebex.findmyheadset.bluetooth.plugins.xevent;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.util.Log;

import com.jalbebex.findmyheadset.bluetooth.plugins.xevent.utilities.XEventType;
import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHandler;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin for the headset's vendor-specific +XEVENT events: DON and DOFF (put on, taken off)
 * and the charging flag of BATTERY, which reports a charging event when it changes. The last
 * DON / DOFF of each headset answers the wearing state request, on the calling thread.
 */
public class XEventCommunicatorHandler implements CommunicatorHandler {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + XEventCommunicatorHandler.class.getSimpleName();

    /**
     * Static, by headset address, so what one service instance heard serves the next one.
     */
    private static final Map<String, Boolean> sWearingStates = new HashMap<String, Boolean>();
    /**
     * The last charging flag per address, used only to detect changes.
     */
    private static final Map<String, Boolean> sChargingStates = new HashMap<String, Boolean>();

    @Override
    public boolean isHandling(String origin) {
        return BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(origin);
    }

    @Override
    public void startHandler(Object arg) {
        if (!(arg instanceof Intent)) {
            return;
        }
        Intent intent = (Intent) arg;
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Object argsExtra = intent.getExtras() == null ? null
                : intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        Object[] args = argsExtra instanceof Object[] ? (Object[]) argsExtra : null;
        // A broadcast without a device, without a String first argument, or with any other command
        // is dropped without a log.
        if (device == null || args == null || args.length == 0 || !(args[0] instanceof String)
                || !"+XEVENT".equals(intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD))) {
            return;
        }
        XEventType xEventType;
        try {
            // The first argument names the event. '-' becomes '_' so it can match a constant name.
            // valueOf is case-sensitive, so unknown or lower-case names land in the catch and are
            // ignored.
            xEventType = XEventType.valueOf(((String) args[0]).replace("-", "_"));
        } catch (IllegalArgumentException iae) {
            Log.d(TAG, "Ignored XEvent: " + args[0]);
            return;
        }
        String address = device.getAddress();
        switch (xEventType) {
            case DON:
                sWearingStates.put(address, true);
                onDonEvent(device);
                break;
            case DOFF:
                sWearingStates.put(address, false);
                onDoffEvent(device);
                break;
            case BATTERY:
                // Only a BATTERY event with exactly five arguments is read. The fifth argument is
                // the charging flag, and any non-zero integer means charging.
                if (args.length == 5) {
                    try {
                        Boolean isCharging = Integer.parseInt(args[4].toString()) != 0;
                        // put returns the previous flag, so the callback fires on a change and on
                        // the first report for a headset, whose previous flag is null. Example:
                        // flags 1, 1, 0 give onChargingEvent(true), nothing, then
                        // onChargingEvent(false).
                        if (!isCharging.equals(sChargingStates.put(address, isCharging))) {
                            onChargingEvent(device, isCharging);
                        }
                    } catch (NumberFormatException nfe) {
                        Log.w(TAG, "Unparsable charging flag: " + args[4]);
                    }
                }
                break;
            // USER_AGENT arrives here and changes nothing.
            default:
                break;
        }
    }

    @Override
    public void addParentCommunicator(Communicator communicator) {
        // Events come to it from the Communicator; it sends nothing back.
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Answers with true when the headset was last put on, false when taken off, null when unknown.
     */
    public void getWearingStateRequest(BluetoothDevice device) {
        // Answers synchronously. A null device, or an address never seen with DON or DOFF, gives
        // null.
        onGetWearingStateResponse(device == null ? null : sWearingStates.get(device.getAddress()));
    }

    public void onDonEvent(BluetoothDevice device) {
        Log.d(TAG, "onDonEvent() not overridden: " + device);
    }

    public void onDoffEvent(BluetoothDevice device) {
        Log.d(TAG, "onDoffEvent() not overridden: " + device);
    }

    public void onChargingEvent(BluetoothDevice device, boolean isCharging) {
        Log.d(TAG, "onChargingEvent() not overridden: " + device + " " + isCharging);
    }

    public void onGetWearingStateResponse(Boolean wearingState) {
        Log.d(TAG, "onGetWearingStateResponse() not overridden: " + wearingState);
    }
}

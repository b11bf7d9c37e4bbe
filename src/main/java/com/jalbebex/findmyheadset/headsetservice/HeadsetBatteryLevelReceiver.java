/*
 * Relays Bluetooth broadcasts to HeadsetService as explicit startService intents limited to this
 * app's package. ACL connect and disconnect broadcasts are forwarded with their device extra. Any
 * other action is read as a vendor-specific headset event: its command and argument extras are
 * read, and a "+XEVENT" command with a "BATTERY" or "USER-AGENT" argument list is repacked into
 * named extras. HeadsetService reads those extras by the same key strings, so a key renamed here
 * must also be renamed there. Nothing is forwarded while the battery meter setting is off.
 */
package com.jalbebex.findmyheadset.headsetservice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.jalbebex.findmyheadset.bluetooth.plugins.xevent.utilities.XEventType;
import com.jalbebex.findmyheadset.utilities.general.Settings;

import java.util.Arrays;

/**
 * Forwards Bluetooth ACL connection changes and headset XEVENT battery / user agent
 * events to the {@link HeadsetService}.
 */
public class HeadsetBatteryLevelReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetBatteryLevelReceiver";
    private static final boolean LOG_IGNORED_XEVENTS = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before the action is read, so no intent of any kind reaches the service while
        // the setting is off.
        if (!Settings.isBatteryMeterEnabled(context)) {
            Log.w(TAG, "Battery Meter feature is disabled, not invoking Headset Service.");
            return;
        }
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.d(TAG, "Received EventACTION_ACL_DISCONNECTED");
            Intent outgoingIntent = new Intent(HeadsetService.DISCONNECTED_INTENT_NAME).setPackage(context.getPackageName());
            // The cast picks the Parcelable overload of putExtra for the generically typed
            // getParcelableExtra result.
            outgoingIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, (Parcelable) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            context.startService(outgoingIntent);
        } else
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Log.d(TAG, "Received EventACTION_ACL_CONNECTED");
            Intent outgoingIntent = new Intent(HeadsetService.CONNECTED_INTENT_NAME).setPackage(context.getPackageName());
            outgoingIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, (Parcelable) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            context.startService(outgoingIntent);
        } else {

            XEventType xEventType;

            // Every action other than the two ACL ones reaches this branch; a broadcast without
            // extras cannot carry a command or arguments, so it is dropped.
            Bundle b = intent.getExtras();
            if (b == null) {
                Log.w(TAG, "Received vendor specific event without extras");
                return;
            }
            String command = b.getString("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");
            Object argsExtra = b.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            // The arguments are used only when they arrive as an Object array; any other type
            // becomes null, which skips both the argument logging and the "+XEVENT" handling
            // below.
            Object[] args = argsExtra instanceof Object[] ? (Object[]) argsExtra : null;

            if (args != null && args.length > 0 && args[0] instanceof String) {
                try {
                    // Dashes become underscores so a name such as "USER-AGENT" can match an enum
                    // constant; the match is only logged, and an unknown name is logged and
                    // ignored.
                    xEventType = XEventType.valueOf(((String) args[0]).replace("-", "_"));
                    Log.d(TAG, "XEventType: " + xEventType.toString());
                } catch (IllegalArgumentException iae) {
                    Log.w(TAG, "Unknown XEventType: " + args[0]);
                }
            }

            if (args != null) {
                for (Object arg : args) {
                    Log.d(TAG, "ARGS: " + String.valueOf(arg));
                }
            }

            // Forwarding compares args[0] with the raw dashed strings, not with the parsed
            // XEventType.
            if ("+XEVENT".equals(command) && args != null) {
                // A battery event needs exactly five arguments. For example
                // {"BATTERY","3","5","120","1"} gives CHARGE_LEVEL 3, NUM_CHARGE_LEVELS 5, 120
                // minutes of talk time and a charging flag of 1. toString lets numbers arriving
                // either as Integer or as String parse the same way.
                if (args.length == 5 && "BATTERY".equals(args[0])) {
                    try {
                        int chargeLevel = Integer.parseInt(args[1].toString());
                        int numChargeLevels = Integer.parseInt(args[2].toString());
                        int talkTime = Integer.parseInt(args[3].toString());
                        int isCharging = Integer.parseInt(args[4].toString());
                        Intent outgoingIntent = new Intent(HeadsetService.BATTERY_INTENT_NAME).setPackage(context.getPackageName());
                        outgoingIntent.putExtra("CHARGE_LEVEL", chargeLevel);
                        outgoingIntent.putExtra("NUM_CHARGE_LEVELS", numChargeLevels);
                        outgoingIntent.putExtra("TALK_TIME_MINUTES_REMAINING_EXTRA", talkTime);
                        outgoingIntent.putExtra("HEADSET_IS_CHARGING_EXTRA", isCharging);
                        context.startService(outgoingIntent);
                    } catch (NumberFormatException nfe) {
                        // A non-numeric field stops the whole event, so no partial battery intent
                        // is sent.
                        Log.w(TAG, "Could not parse int arguments: " + Arrays.toString(args), nfe);
                    }
                } else if (args.length == 6 && "USER-AGENT".equals(args[0])) {
                    try {
                        String manufacturer = args[1].toString();
                        String productName = args[2].toString();
                        String usbPid = args[3].toString();
                        String firmwareId = args[4].toString();
                        String serialNumber = args[5].toString();
                        Intent outgoingIntent = new Intent(HeadsetService.USER_AGENT_INTENT_NAME).setPackage(context.getPackageName());
                        outgoingIntent.putExtra("MANUFACTURER", manufacturer);
                        outgoingIntent.putExtra("PRODUCT_NAME", productName);
                        outgoingIntent.putExtra("USB_PID", usbPid);
                        outgoingIntent.putExtra("FIRMWARE_ID", firmwareId);
                        outgoingIntent.putExtra("SERIAL_NUMBER", serialNumber);
                        context.startService(outgoingIntent);
                    } catch (NumberFormatException nfe) {
                        Log.w(TAG, "Could not parse int arguments: " + Arrays.toString(args), nfe);
                    }
                }
            }
        }
    }
}

/*
 * Checks whether a connect attempt to the given headset may proceed and logs the result. It
 * returns true only if the default adapter is enabled and the device is among its bonded devices;
 * nothing is connected or changed.
 */
package com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.util.Set;

/**
 * First step of a connect attempt to a headset. The attempt can go ahead only while Bluetooth is
 * on and the headset is paired with the phone; the connect itself is the headset-profile request
 * of NativeBluetoothCommunicatorHandler, and the tone's volume is set on the tone screen.
 */
public class VolumeSettingUtility {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + VolumeSettingUtility.class.getSimpleName();

    public static boolean tryToConnectAndSetVolume(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        // BluetoothDevice equality compares addresses, so a device object from another source
        // still matches. A null device gives false.
        boolean canConnect = adapter.isEnabled() && bondedDevices != null && bondedDevices.contains(device);
        Log.d(TAG, "Can connect to " + device + ": " + canConnect);
        return canConnect;
    }
}

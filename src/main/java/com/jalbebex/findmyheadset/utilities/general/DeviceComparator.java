/*
 * Sorts a set of Bluetooth devices by display name and returns a LinkedHashSet whose iteration
 * follows that sorted order.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Orders devices by the full name from JalbebexDeviceResolver.
 */
public class DeviceComparator implements Comparator<BluetoothDevice> {
    public static final String TAG = "DeviceComparator";

    @Override
    public int compare(BluetoothDevice lhs, BluetoothDevice rhs) {
        // String.compareTo is case-sensitive, so uppercase initials sort before lowercase ones,
        // e.g. "Zeta" before "alpha".
        return JalbebexDeviceResolver.getFullName(lhs).compareTo(JalbebexDeviceResolver.getFullName(rhs));
    }

    public static Set<BluetoothDevice> orderSet(Set<BluetoothDevice> unorderedSet, BluetoothDevice connectedDevice) {
        Set<BluetoothDevice> devices;
        if(unorderedSet == null) {
            // A null input yields null rather than an empty set.
            devices = null;
        }
        else {
            final LinkedList<BluetoothDevice> list = new LinkedList<>(unorderedSet);
            Collections.sort(list, new DeviceComparator());
            devices = new LinkedHashSet<>(list);
        }

        return devices;
    }
}

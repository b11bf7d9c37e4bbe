/*
 * Identifies and names Bluetooth headsets by checking a device's address prefix or its advertised
 * name against two fixed tables built once at class load. The name table (sDeviceInfoList) is
 * shared by every lookup: isJalbebexPrimaryDevice, getFullName and isDeviceA2DPOnlyConstrained all
 * scan it in order and compare names case-insensitively, while isJalbebexDevice uses the address
 * prefixes plus one name prefix. isEqualToConnectedDevice matches two devices by address alone. No
 * method changes any state.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.bluetooth.BluetoothDevice;

import java.util.LinkedList;
import java.util.List;

public class JalbebexDeviceResolver {
    /**
     * Ordered, static and mutable, filled only by the static block below; each name lookup scans
     * it front to back, so a linear cost per call.
     */
    static List<DeviceInfoBean> sDeviceInfoList;

    /**
     * Each entry is compared with startsWith, so a match is case-sensitive and needs the
     * colon-separated uppercase format that BluetoothDevice.getAddress uses.
     */
    private static final String[] btAddresses = {"00:03:89",
            "00:19:7F",
            "00:23:7F",
            "48:C1:AC",
            "0C:E0:E4"
    };

    static {
        // Each first string here is distinct, so a name lookup matches at most one entry, while
        // several entries share a second string, e.g. "PLT_M165" and "PLT_A170" both carry "Marque
        // 2".
        sDeviceInfoList = new LinkedList<DeviceInfoBean>();
        DeviceInfoBean infoBean = new DeviceInfoBean("PLT_M155", "Marque", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M165", "Marque 2", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_A170", "Marque 2", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_VoyagerPRO", "Voyager PRO", false, true);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PROJalbebex", "Voyager PRO", false, true);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("Voyager PRO+", "Voyager PRO", false, true);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M1100", "Savor M1100", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_BBTGO", "BackBeat GO", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_BB903+", "BackBeat 903+", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_BB903", "BackBeat 903", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M25-M29", "M25", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M55", "M55", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M50", "M50", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_Legend", "Voyager Legend", false, true);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("Moorea8670", "Voyager Legend", false, true);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_BBTGO2", "BackBeat GO 2", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_Edge", "Voyager Edge", false, true);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M70", "M70 Series", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M90", "M90 Series", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_BBFIT", "BackBeat FIT", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_M180", "Marque 2 M180", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_BBTPRO", "BackBeat PRO", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_E10", "Explorer 10", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_E50", "Explorer 50", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_E500", "Explorer 500 Series", false, false);
        sDeviceInfoList.add(infoBean);
        infoBean = new DeviceInfoBean("PLT_Focus", "Voyager Focus UC", false, true);
        sDeviceInfoList.add(infoBean);
    }

    public static boolean isJalbebexDevice(BluetoothDevice d) {
        String addr = d.getAddress();
        for (String btAddress : btAddresses) {
            // Any of the five prefixes is enough; the name is read only when none matches.
            if (addr.startsWith(btAddress)) {
                return true;
            }
        }

        String name = d.getName();
        // The prefix test accepts both "PLT_BB903" and "PLT_BB903+", and the null check lets
        // unnamed devices fall through to false.
        if (name != null && name.startsWith("PLT_BB903")) {
            return true;
        }

        return false;
    }

    /** Returns true if the given device name is contained in the
     * device list by friendly name
     */
    public static boolean isJalbebexPrimaryDevice(BluetoothDevice bluetoothDevice) {
        boolean ret = false;
        for (DeviceInfoBean infoBean : sDeviceInfoList) {
            // equalsIgnoreCase returns false for a null argument, so a device with no name is
            // never treated as primary.
            if (infoBean.getFriendlyName().equalsIgnoreCase(bluetoothDevice.getName())) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /** Resolves the full name of the device from its friendly name.
     * If no full name is found the device name is returned, or the address if it has no name
     */
    public static String getFullName(BluetoothDevice bluetoothDevice) {
        String fullName = null;

        // Unnamed devices return their address, so callers always get a non-null label when the
        // address is set.
        if (bluetoothDevice.getName() == null)
            return bluetoothDevice.getAddress();

        fullName = bluetoothDevice.getName();
        // The loop does not stop on a match, but since first strings are distinct only one entry
        // can match; e.g. "moorea8670" resolves to "Voyager Legend", while "MyPhone" matches
        // nothing and is returned as is.
        for (DeviceInfoBean infoBean : sDeviceInfoList) {
            if (infoBean.getFriendlyName().equalsIgnoreCase(bluetoothDevice.getName())) {
                fullName = infoBean.getFullName();
            }
        }

        // Reached only when a matched entry holds a null full name, which puts the device name
        // back in place.
        if (fullName == null) {
            fullName = bluetoothDevice.getName();
        }

        return fullName;
    }


    public static boolean isEqualToConnectedDevice(BluetoothDevice device, BluetoothDevice connectedDevice) {
        // Either argument null means no match rather than an exception.
        if (connectedDevice == null || device == null)
            return false;

        // Only the address counts, and equals is case-sensitive, so two objects for the same radio
        // compare equal even if their names differ.
        if (!device.getAddress().equals(connectedDevice.getAddress()))
            return false;

        return true;
    }


    /** Looks up the device by friendly name and determines if the device does not support the HSP
     */
    public static boolean isDeviceA2DPOnlyConstrained(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null)
            return false;
        for (DeviceInfoBean infoBean : sDeviceInfoList) {
            if (infoBean.getFriendlyName().equalsIgnoreCase(bluetoothDevice.getName())) {
                // The first match decides; an unnamed or unlisted device falls through to false.
                return infoBean.isA2dpOnly();
            }
        }

        return false;
    }
}

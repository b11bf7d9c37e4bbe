/*
 * Immutable row built once per table entry and read through its getters. The constructor's third
 * argument is accepted but never stored.
 */
package com.jalbebex.findmyheadset.utilities.general;

/**
 * One row of JalbebexDeviceResolver's device table: the name the headset announces, the product
 * name shown to the user, and (the fourth flag) whether its tone has to go over A2DP because the
 * headset profile cannot carry it (the Voyager line). The third flag is false in every row;
 * nothing reads it.
 */
public class DeviceInfoBean {

    private String mFriendlyName;
    private String mFullName;
    /**
     * Read by isA2dpOnly. When true, the tone for that headset goes over A2DP rather than the
     * headset profile.
     */
    private boolean mA2dpOnly;

    public DeviceInfoBean(String friendlyName, String fullName, boolean unread, boolean a2dpOnly) {
        mFriendlyName = friendlyName;
        mFullName = fullName;
        mA2dpOnly = a2dpOnly;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getFullName() {
        return mFullName;
    }

    public boolean isA2dpOnly() {
        return mA2dpOnly;
    }
}

package com.jalbebex.findmyheadset.utilities.general;

/**
 * One row of JalbebexDeviceResolver's device table: the name the headset announces, the product
 * name shown to the user, and whether it lacks the headset profile (A2DP only). The fourth flag
 * is set for the Voyager line; nothing reads it.
 */
public class DeviceInfoBean {

    private String mFriendlyName;
    private String mFullName;
    private boolean mA2dpOnly;
    private boolean mVoyagerLine;

    public DeviceInfoBean(String friendlyName, String fullName, boolean a2dpOnly, boolean voyagerLine) {
        mFriendlyName = friendlyName;
        mFullName = fullName;
        mA2dpOnly = a2dpOnly;
        mVoyagerLine = voyagerLine;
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

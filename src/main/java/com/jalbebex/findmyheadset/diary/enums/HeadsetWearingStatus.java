/*
 * Integer codes for whether the headset is being worn, or unknown.
 */
package com.jalbebex.findmyheadset.diary.enums;

public class HeadsetWearingStatus {

    public static final int WEARING = 1;
    public static final int NOT_WEARING = 2;
    public static final int UNKNOWN = 3;

}

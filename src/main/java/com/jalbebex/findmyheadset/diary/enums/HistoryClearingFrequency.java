/*
 * Integer codes for when the history is cleared.
 */
package com.jalbebex.findmyheadset.diary.enums;

public class HistoryClearingFrequency {

    public static final int NEVER = 1;
    public static final int WHENEVER_I_TAP_FOUND = 2;

}

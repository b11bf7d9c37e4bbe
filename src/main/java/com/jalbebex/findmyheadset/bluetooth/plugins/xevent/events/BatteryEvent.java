/*
 * Turns a headset battery charge level into a percentage or an icon index, both derived from one
 * clamped fraction between 0 and 1.
 */
package com.jalbebex.findmyheadset.bluetooth.plugins.xevent.events;

/**
 * Arithmetic of the +XEVENT BATTERY event. Charge levels count from 0 (empty) to
 * numChargeLevels - 1 (full); levels outside that range count as the nearest end. With fewer
 * than two levels, level 0 is empty and any higher one full.
 */
public class BatteryEvent {

    /**
     * Index of the icon, out of iconCount icons from empty to full, nearest to the charge level.
     */
    public static int getBatteryLevelIconIndex(int chargeLevel, int iconCount, int numChargeLevels) {
        // Example: level 3 of 6 levels gives 3/5 = 0.6. With 5 icons, 0.6 × 4 = 2.4 rounds to
        // index 2, and the percentage is 60.
        return Math.round(getChargeFraction(chargeLevel, numChargeLevels) * (iconCount - 1));
    }

    /**
     * The charge level as a whole percentage, 0 to 100.
     */
    public static int getBatteryPercentage(int chargeLevel, int numChargeLevels) {
        return Math.round(getChargeFraction(chargeLevel, numChargeLevels) * 100);
    }

    private static float getChargeFraction(int chargeLevel, int numChargeLevels) {
        // The divisor is at least 1, so one or zero levels cause no division by zero.
        float fraction = chargeLevel / (float) Math.max(numChargeLevels - 1, 1);
        return Math.min(Math.max(fraction, 0f), 1f);
    }
}

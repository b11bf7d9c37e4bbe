/*
 * Reads and writes user preferences through one shared persistence object taken from
 * PersistenceInterfaceFactory when the class loads. Each getter supplies a default for a missing
 * key: DefaultValues for integers, and 1 for the two switches, so backtracking and the battery
 * meter are on until turned off. Switches are stored as integers, written as 1 or 0.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.content.Context;

import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterface;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterfaceFactory;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceKeys;

public class Settings {
    private static final String TAG = "Settings";

    /**
     * Static and package-visible, so every caller in the process shares this one instance.
     */
    static PersistenceInterface sPersistence;

    static {
        sPersistence = PersistenceInterfaceFactory.get();
    }

    public static int getHistoryClearingFrequency(Context context) {
        // Returns the stored value as is; no range check is applied here or in the setter.
        return sPersistence.getInt(context, PersistenceKeys.HISTORY_CLEARING_FREQUENCY, DefaultValues.HISTORY_CLEARING_FREQUENCY);
    }

    public static void setHistoryClearingFrequency(final Context context, int historyClearingFrequency) {
        sPersistence.putInt(context, PersistenceKeys.HISTORY_CLEARING_FREQUENCY, historyClearingFrequency);
    }

    public static int getLocationAccuracyProfile(Context context) {
        return sPersistence.getInt(context, PersistenceKeys.LOCATION_ACCURACY_PROFILE, DefaultValues.LOCATION_ACCURACY_PROFILE);
    }

    public static void setLocationAccuracyProfile(final Context context, int locationAccuracyProfile) {
        sPersistence.putInt(context, PersistenceKeys.LOCATION_ACCURACY_PROFILE, locationAccuracyProfile);
    }

    public static boolean isBacktrackEnabled(Context context) {
        // Any non-zero stored value reads as enabled, e.g. a stored 2 gives true, and a missing
        // key gives 1, hence true.
        return sPersistence.getInt(context, PersistenceKeys.IS_BACKTRACK_ENABLED, 1) != 0;
    }

    public static void setBacktrackEnabled(final Context context, boolean isEnabled) {
        // Writes only 1 or 0, matching the non-zero test in the getter.
        sPersistence.putInt(context, PersistenceKeys.IS_BACKTRACK_ENABLED, (isEnabled) ? 1 : 0);
    }

    public static boolean isBatteryMeterEnabled(Context context) {
        return sPersistence.getInt(context, PersistenceKeys.IS_BATTERY_METER_ENABLED, 1) != 0;
    }

    public static void setBatteryMeterEnabled(final Context context, boolean isEnabled) {
        sPersistence.putInt(context, PersistenceKeys.IS_BATTERY_METER_ENABLED, (isEnabled) ? 1 : 0);
    }

    public static int getToneToPlay(Context context) {
        // The index is passed through unchecked, so the caller must keep it within the available
        // tones.
        return sPersistence.getInt(context, PersistenceKeys.TONE_TO_PLAY, DefaultValues.TONE_TO_PLAY);
    }

    public static void setToneToPlay(Context context, int toneIndex) {
        sPersistence.putInt(context, PersistenceKeys.TONE_TO_PLAY, toneIndex);
    }

}

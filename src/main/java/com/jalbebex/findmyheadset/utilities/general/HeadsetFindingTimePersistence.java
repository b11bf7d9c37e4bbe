/*
 * Stores, reads, clears and checks the start time of a headset finding run under one persistence
 * key, through a PersistenceInterface fetched once from the factory.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.content.Context;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterface;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterfaceFactory;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceKeys;

public class HeadsetFindingTimePersistence {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "HeadsetFindingTimePersistence";

    /**
     * Package-private and non-final, so code in this package can replace the store.
     */
    static PersistenceInterface sPersistence = PersistenceInterfaceFactory.get();

    public static void setFindingStartTime(Context context, long findingStartTime) {
        sPersistence.putLong(context, PersistenceKeys.FINDING_HEADSET_START_TIME, findingStartTime);
    }

    public static long getFindingStartTime(Context context) {
        // Returns -1 when no value is stored; callers needing to tell absence from a stored -1 can
        // use containsFindingStartTime.
        return sPersistence.getLong(context, PersistenceKeys.FINDING_HEADSET_START_TIME, -1L);
    }

    public static void resetFindingStartTime(Context context) {
        sPersistence.remove(context, PersistenceKeys.FINDING_HEADSET_START_TIME);
    }

    public static boolean containsFindingStartTime(Context context) {
        return sPersistence.contains(context, PersistenceKeys.FINDING_HEADSET_START_TIME);
    }
}

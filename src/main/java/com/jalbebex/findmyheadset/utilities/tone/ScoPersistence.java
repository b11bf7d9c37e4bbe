package com.jalbebex.findmyheadset.utilities.tone;

import android.content.Context;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterface;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterfaceFactory;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceKeys;

/**
 * Persists whether or not we started opening the SCO connection.
 * Uses shared preferences underneath.
 *
 */
public class ScoPersistence {
	
	
	private static final String TAG = LogUtilities.getGlobalTagPrefix() + ScoPersistence.class.getSimpleName();

	/**
	 * Package-visible, so code in this package can swap in another PersistenceInterface.
	 */
	static PersistenceInterface sPersistence = PersistenceInterfaceFactory.get();
	
	public static void setWhetherWeStartedSco(Context context, boolean value) {
		// Stored as 1 or 0.
		int valueToSave = value ? 1 : 0;
		sPersistence.putInt(context, PersistenceKeys.WE_STARTED_SCO, valueToSave);
	}
	
	/**
	 * A missing key reads as 0, so after reset this returns false.
	 */
	public static boolean didWeStartSco(Context context) {
		int persistedValue = sPersistence.getInt(context, PersistenceKeys.WE_STARTED_SCO, 0 /* false by default */);
		return persistedValue == 0 ? false : true;
	}
	
	public static void reset(Context context) {
		// remove the key from Persistence, so no information about us pulling the trigger is kept at all.
		sPersistence.remove(context, PersistenceKeys.WE_STARTED_SCO);
	}
	
	
}

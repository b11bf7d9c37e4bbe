/*
 * Lazily creates one SharedPreferencesPersistence on the first get() call and returns that same
 * instance on every later call.
 */
package com.jalbebex.findmyheadset.utilities.preferences;

public class PersistenceInterfaceFactory {
	
	private static PersistenceInterface sInstance;
	
	public static PersistenceInterface get() {
		if (sInstance == null) {
			sInstance = new SharedPreferencesPersistence();
		}
		
		return sInstance;
	}

}

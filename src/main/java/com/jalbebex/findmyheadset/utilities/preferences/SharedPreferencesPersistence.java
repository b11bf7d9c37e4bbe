/*
 * Maps each PersistenceInterface call onto the default preferences of the given context. Reads
 * fall back to the caller's default when the key is absent.
 */
package com.jalbebex.findmyheadset.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * PersistenceInterface on the application's default SharedPreferences. Every put is committed at
 * once.
 */
public class SharedPreferencesPersistence implements PersistenceInterface {

	/**
	 * Looked up on every call. The context only selects the app's default preferences file.
	 */
	private SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void putInt(Context context, String name, int value) {
		// commit writes synchronously before returning, unlike apply, so it blocks the calling
		// thread until the disk write ends.
		getPreferences(context).edit().putInt(name, value).commit();
	}

	@Override
	public void putLong(Context context, String name, long value) {
		getPreferences(context).edit().putLong(name, value).commit();
	}

	@Override
	public void putString(Context context, String name, String value) {
		getPreferences(context).edit().putString(name, value).commit();
	}

	@Override
	public int getInt(Context context, String name, int defaultValue) {
		// A key stored under another type makes the SharedPreferences getter throw
		// ClassCastException rather than return the default.
		return getPreferences(context).getInt(name, defaultValue);
	}

	@Override
	public long getLong(Context context, String name, long defaultValue) {
		return getPreferences(context).getLong(name, defaultValue);
	}

	@Override
	public String getString(Context context, String name, String defaultValue) {
		return getPreferences(context).getString(name, defaultValue);
	}

	@Override
	public void remove(Context context, String key) {
		// Removing an absent key leaves the preferences unchanged.
		getPreferences(context).edit().remove(key).commit();
	}

	@Override
	public boolean contains(Context context, String key) {
		return getPreferences(context).contains(key);
	}
}

/*
 * Declares typed put and get calls for int, long and String values under string keys, plus remove
 * and contains; every call takes an Android Context, and each getter takes a fallback value.
 */
package com.jalbebex.findmyheadset.utilities.preferences;

import android.content.Context;

public interface PersistenceInterface {

	public void putInt(Context context, String name, int value);
	public void putLong(Context context, String name, long value);
	public void putString(Context context, String name, String value);
	
	public int getInt(Context context, String name, int defaultValue);
	public long getLong(Context context, String name, long defaultValue);
	public String getString(Context context, String name, String defaultValue);
	
	public void remove(Context context, String key);
	
	public boolean contains(Context context, String key);
	
}

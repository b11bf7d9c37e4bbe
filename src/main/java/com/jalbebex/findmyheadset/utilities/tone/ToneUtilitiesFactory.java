/*
 * Hands out a new ToneBuilder per call, while every caller shares one lazily created TonePlayer,
 * so a stop issued from one class ends sound started by another.
 */
package com.jalbebex.findmyheadset.utilities.tone;

public class ToneUtilitiesFactory {

	private static TonePlayerInterface sTonePlayerInstance;
	
	public static ToneBuilderInterface newToneBuilder(long durationInMillis) {
		return new ToneBuilder(durationInMillis);
	}
	
	public static TonePlayerInterface getTonePlayerInstance() {
		if (sTonePlayerInstance == null) {
			sTonePlayerInstance = new TonePlayer();
		}
		return sTonePlayerInstance;
	}
}

/*
 * Fixes the format of generated tones: 8000 samples per second, so each sample lasts 0.000125 s,
 * with peaks up to 32767.
 */
package com.jalbebex.findmyheadset.utilities.tone;

public class ToneConstants {

	public static final int SAMPLE_RATE = 8000;
	public static final double SAMPLING_PERIOD_IN_SECONDS = 1.0 / SAMPLE_RATE;
	public static final short MAX_AMPLITUDE = Short.MAX_VALUE;
	
	public static final float COEFFICIENT_START_HEADSET_VOLUME = 1f/3;
	public static final float COEFFICIENT_START_PHONE_VOLUME = 1f/2;
}

/*
 * Declares a chainable tone builder: add frequencies, optionally set a gate, then getTone returns
 * the sample bytes.
 */
package com.jalbebex.findmyheadset.utilities.tone;

public interface ToneBuilderInterface {

	ToneBuilderInterface addSineWave(int frequencyInHz);
	ToneBuilderInterface setGate(long soundDuration, long silenceDuration);
	
	byte[] getTone();

}

/*
 * Caches three generated tone waveforms in a static array, building each on first request through
 * getToneByIndex, or all at once through allocateAllTones. Each tone is a sum of sine frequencies
 * cut by a sound/silence gate, built through ToneUtilitiesFactory.
 */
package com.jalbebex.findmyheadset.utilities.tone;

public class ToneDepository {

	private static byte[][] sTones;

	public static final int FIRST_TONE_INDEX = 0;
	public static final int SECOND_TONE_INDEX = 1;
	public static final int THIRD_TONE_INDEX = 2;
	
	public static final int NUMBER_OF_TONES = 3;
	
	/**
	 * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException on the array access.
	 */
	public static byte[] getToneByIndex(int index) {
		if (sTones == null || sTones[index] == null) {
			allocateToneByIndex(index);
		}
		
		return sTones[index];
	}

	public static void allocateAllTones() {
		// Replaces the whole array, so tones built earlier are generated again.
		sTones = new byte[NUMBER_OF_TONES][];
		for (int i = 0; i < NUMBER_OF_TONES; i ++) {
			allocateToneByIndex(i);
		}
	}
	
	private static void allocateToneByIndex(int index) {
		if (sTones == null) {
			sTones = new byte[NUMBER_OF_TONES][];
		}
		
		switch (index) {
		case FIRST_TONE_INDEX:
			// 4000 ms split into 300 ms sound plus 100 ms silence gives ten beeps.
			sTones[index] = ToneUtilitiesFactory.newToneBuilder(4000)
			.addSineWave(2060)
			.addSineWave(2450)
			.addSineWave(2600)
			.addSineWave(1400)
			.setGate(300 /* sound duration */, 100 /* pause between sounds */)
			.getTone();
			break;
		case SECOND_TONE_INDEX:
			sTones[index] = ToneUtilitiesFactory.newToneBuilder(6000)
			.addSineWave(2060)
			.addSineWave(2450)
			.addSineWave(2800)
			.addSineWave(3003)
			.setGate(500 /* sound duration */, 100 /* pause between sounds */)
			.getTone();
			break;
		case THIRD_TONE_INDEX:
			sTones[index] = ToneUtilitiesFactory.newToneBuilder(6000)
					.addSineWave(3003)
					.addSineWave(3008)
					.setGate(500 /* sound duration */, 100 /* pause between sounds */)
					.getTone();
			break;
		default:
			break;
		}

	}


}

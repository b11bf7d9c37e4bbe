package com.jalbebex.findmyheadset.utilities.tone;

import com.jalbebex.findmyheadset.utilities.tone.structures.SamplesArray;
import com.jalbebex.findmyheadset.utilities.tone.waves.GateWave;
import com.jalbebex.findmyheadset.utilities.tone.waves.SineWave;

import java.util.ArrayList;
import java.util.List;

public class ToneBuilder implements ToneBuilderInterface {

	/** A list of sine waves to add. */
	private List<SineWave> mSineWaves = new ArrayList<SineWave>();
	/** The total duration of the tone. */
	private long mTotalDurationInMillis;
	/** Can gate this tone (cut off), calculating, whether it should be zero. */
	private GateWave mGate;
	
	/**
	 * Durations of zero or below are rejected; waves and gate are added afterwards by chaining.
	 */
	public ToneBuilder(long durationInMillis) {
		mTotalDurationInMillis = durationInMillis;
		if (durationInMillis <= 0)
			throw new IllegalArgumentException("Invalid duration of tone: " + durationInMillis + "ms");
	}
	
	@Override
	public ToneBuilderInterface addSineWave(int frequencyInHz) {
		
		// Any number of waves may be added, including repeats of one frequency.
		if (frequencyInHz <= 0)
			throw new IllegalArgumentException("Frequencies <= 0 not supported.");
			
		SineWave sineWave = new SineWave(frequencyInHz); 
		mSineWaves.add(sineWave);
		return this;
	}
	
	@Override
	public ToneBuilderInterface setGate(long soundDuration, long silenceDuration) {
		// A later call replaces the earlier gate; without a gate every sample carries the sine
		// sum.
		mGate = new GateWave(soundDuration, silenceDuration);
		return this;
	}
	
	@Override
	public byte[] getTone() {
		int totalNumberOfSamples = getTotalNumberOfSamples();
		final double samplingPeriodInSeconds = ToneConstants.SAMPLING_PERIOD_IN_SECONDS;
		
		SamplesArray samplesArray = new SamplesArray(totalNumberOfSamples);
		// Sample i sits at i / 8000 s, so sample 8000 is at 1.0 s.
		for (int i = 0; i < totalNumberOfSamples; i ++) {
			double time = i * samplingPeriodInSeconds;
			
			// check if this needs to be zero-ed due to gating:
			if (mGate != null && mGate.isStoppedByGate(time)) {
				samplesArray.setZero(i);
			} else {
				short amplitude = getSineWaveSum(time);
				samplesArray.setValue(amplitude,  i);
			}
		}
		
		return samplesArray.getRawData();
	}
	
	/**
	 * @return Total number of samples that is necessary to cover the total duration of the tone, getting the value as an integer.
	 */
	private int getTotalNumberOfSamples() {
		// Division happens first, so only whole seconds count: 4000 ms gives 4 * 8000 = 32000
		// samples, 1500 ms gives 8000.
		return (int) (mTotalDurationInMillis / 1000 * ToneConstants.SAMPLE_RATE);
	}
	
	/**
	 * Gets full value of our sum of sine waves, normalized to the maximum amplitude supported by WAV format.
	 * @param time The time in seconds.
	 */
	private short getSineWaveSum(double time) {
		double sineWavesSum = 0.0;
		for (SineWave sineWave : mSineWaves) {
			sineWavesSum += sineWave.getValue(time);
		}
		
		// Normalize down to the maximum amplitude of Short:
		return getValueNormalizedToAmplitude(sineWavesSum);
	}	
	
	private short getValueNormalizedToAmplitude(double sineWavesSum) {
		// Averages over the wave count; with no waves 0.0 / 0 is NaN, and Math.round(NaN) is 0, so
		// every sample is silent.
		double sumDividedByNumberOfSineWaves = sineWavesSum / mSineWaves.size();
		long sumAfterNormalization = Math.round(ToneConstants.MAX_AMPLITUDE * sumDividedByNumberOfSineWaves);
		return (short) sumAfterNormalization;
	}
	
}

/*
 * Gives a sine between -1 and 1 at the stored frequency for a time in seconds.
 */
package com.jalbebex.findmyheadset.utilities.tone.waves;

public class SineWave {
    private double mFrequencyInHz;

    public SineWave(double frequencyInHz) {
        mFrequencyInHz = frequencyInHz;
    }

    public double getValue(double time) {
        return Math.sin(2 * Math.PI * mFrequencyInHz * time);
    }
}

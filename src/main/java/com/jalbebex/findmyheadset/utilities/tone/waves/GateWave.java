/*
 * Models a repeating on/off gate over time in seconds, where each period is the tone duration
 * followed by a silent cadence gap.
 */
package com.jalbebex.findmyheadset.utilities.tone.waves;

public class GateWave {
    private long mDurationOfToneMillis;
    private long mCadenceMillis;

    public GateWave(long durationOfToneMillis, long cadenceMillis) {
        mDurationOfToneMillis = durationOfToneMillis;
        mCadenceMillis = cadenceMillis;
    }

    public boolean isStoppedByGate(double time) {
        double T = getPeriodInSeconds();
        int numberOfPeriodsDone = (int) (time / T);
        double normalizedTime = time - (numberOfPeriodsDone * T);
        // Example: a 200 ms tone with a 300 ms cadence gives a 0.5 s period, so time 1.3 leaves
        // 0.3, which is past 0.2 and is therefore silenced.
        return normalizedTime > getDurationOfToneInSeconds();
    }

    private double getPeriodInSeconds() {
        return (double) (mCadenceMillis + mDurationOfToneMillis) / 1000;
    }

    private double getDurationOfToneInSeconds() {
        return (double) mDurationOfToneMillis / 1000;
    }
}

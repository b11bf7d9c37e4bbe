package com.jalbebex.findmyheadset.utilities.tone.structures;

/**
 * Holds a raw data byte array and provides methods to write 16-bit samples to it at a specified sample index.
 */
public class SamplesArray {


    /**
     * The layout is little-endian 16-bit. Sample i occupies byte 2i (low) and byte 2i+1 (high),
     * and the size is fixed at construction.
     */
    private byte[] mRawData;

    public SamplesArray(int numberOfSamples) {
        // Each 16-bit sample takes 2 bytes, so the internal
        // representation will have to be multiplied by 2.
        this.mRawData = new byte[numberOfSamples * 2];
    }

    /**
     * Set value to 0 for the sample at the given index.
     */
    public void setZero(int sampleIndex) {
        int outputIndex = getInternalRepresentationIndex(sampleIndex);
        // Least significant byte
        mRawData[outputIndex] = 0;
        // Most significant byte
        mRawData[outputIndex + 1] = 0;
    }

    /**
     * An amplitude of -2 (0xFFFE) is stored as 0xFE, 0xFF. An index past the sample count throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setValue(short amplitude, int sampleIndex) {
        int outputIndex = getInternalRepresentationIndex(sampleIndex);
        // Least significant byte
        mRawData[outputIndex] = (byte) (amplitude & 0x00FF);
        // Most significant byte
        mRawData[outputIndex + 1] = (byte) ((amplitude & 0xFF00) >>> 8);
    }

    /**
     * This returns the internal array itself, so later writes show through it.
     */
    public byte[] getRawData() {
        return mRawData;
    }

    private int getInternalRepresentationIndex(int sampleIndex) {
        // Shifting left by one doubles the index, so sample 3 starts at byte 6.
        return sampleIndex << 1;
    }
}

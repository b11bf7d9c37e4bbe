package com.jalbebex.findmyheadset.location.enums;

/**
 * This class provides constants for the location accuracy profiles (lower, higher).
 *
 */
public class LocationAccuracyProfile {
    /**
     * Plain int constants rather than an enum; only 1 and 2 are defined.
     */
    public static final int LOWER_ACCURACY = 1;
    public static final int HIGHER_ACCURACY = 2;
}

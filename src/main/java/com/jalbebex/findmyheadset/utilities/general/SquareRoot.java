/*
 * Returns Math.sqrt of the int narrowed to float. A negative input gives NaN.
 */
package com.jalbebex.findmyheadset.utilities.general;

/**
 * Square root of a whole number, e.g. 225 gives 15.
 */
public class SquareRoot {

    public static float fastSqrt(int value) {
        return (float) Math.sqrt(value);
    }
}

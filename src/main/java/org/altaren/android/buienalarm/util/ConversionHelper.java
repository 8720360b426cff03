/*
 * Converts between a logarithmic byte scale and millimetres of precipitation, and converts minutes
 * or seconds to milliseconds.
 */
package org.altaren.android.buienalarm.util;

public class ConversionHelper {

    /**
     * Computes mm = 10^((b − 109) / 32). For example, 109 gives 1 mm and 141 gives 10 mm.
     */
    public static float byteValueToMillimeters(float byteVal) {
        return (float) Math.pow(10, (byteVal - 109) / (float) 32);
    }

    /**
     * The inverse of byteValueToMillimeters: 1 mm gives 109, and 10 mm gives 141.
     */
    public static float millimetersToByteValue(float millimeter) {
        return (float) (109 + 32 * Math.log10(millimeter));
    }

    /**
     * The result is int arithmetic, so it overflows above about 35,791 minutes.
     */
    public static int minutesToMilliseconds(int minutes) {
        return minutes * 60 * 1000;
    }

    public static int secondsToMilliseconds(int seconds) {
        return seconds * 1000;
    }
}

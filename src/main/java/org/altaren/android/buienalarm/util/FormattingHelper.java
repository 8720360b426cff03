/*
 * Turns dates into clock strings and Celsius into Fahrenheit; formatTime follows the device's 12-
 * or 24-hour setting.
 */
package org.altaren.android.buienalarm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormattingHelper {
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(Context context, Date time) {
        // With the 24-hour setting, 14:05 becomes "14:05"; otherwise it becomes "2:05 PM", with
        // the marker taken from the default locale.
        SimpleDateFormat dateFormat = DateFormat.is24HourFormat(context) ? new SimpleDateFormat("H:mm") : new SimpleDateFormat("h:mm a");
        return dateFormat.format(time);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime24H(Context context, Date time) {
        return new SimpleDateFormat("H:mm").format(time);
    }

    /**
     * Formats temperature value in Celsius to Fahrenheit
     *
     * @param celsiusValue
     *            value in Celsius
     *
     * @return value in Fahrenheit
     */
    @SuppressLint("TemperatureFormat")
    public static double formatCelsiusToFahrenheit(double celsiusValue) {
        // For example, 20 °C gives 1.8 * 20 + 32 = 68 °F.
        return 1.8 * celsiusValue + 32;
    }
}

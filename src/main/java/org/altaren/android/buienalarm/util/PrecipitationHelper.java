/*
 * Interprets precipitation forecast data. It maps type codes and millimeter values to enums,
 * detects when rain starts and stops in a series of datapoints, and turns those moments into a
 * localized forecast sentence. generateForecastDescription calls the starting and ending scans.
 * Both scans walk the same series at a fixed interval from a given time. The sentence is chosen
 * from which of the two moments exist and in which order they fall, with areShowersFalling
 * deciding between the nonstop and dry messages.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;

import com.jaldavia.api.android.Model.Datapoint;
import com.jaldavia.api.android.Model.Timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.altaren.android.buienalarm.R;

public class PrecipitationHelper {

    public enum Type {
        FREEZING_RAIN(0, "freezing rain"),
        RAIN(1, "rain"),
        RAIN_AND_SNOW(2, "wet snow"),
        SNOW(3, "snow");


        private int index;
        private String name;

        Type(int index, String name) {
            this.index = index;
            this.name = name;
        }

        /**
         * Java's remainder keeps the sign. So 6 gives index 2 (RAIN_AND_SNOW), while a negative
         * byte such as -3 gives -3, matches no type and falls back to RAIN.
         */
        public static Type getTypeFromByteValue(byte byteValue) {
            // The type index is the byte value modulo 4
            return getTypeFromIndex(byteValue % 4);
        }

        /**
         * Unknown indices map to RAIN.
         */
        public static Type getTypeFromIndex(int index) {
            for (Type t : PrecipitationHelper.Type.values())
                if (t.index == index)
                    return t;
            return RAIN;
        }

        /**
         * Matches the descriptive name case-insensitively, so "Wet Snow" gives RAIN_AND_SNOW.
         * Unknown or null names give RAIN.
         */
        public static Type getTypeFromString(String nameOfType) {
            for (Type t : PrecipitationHelper.Type.values())
                if (t.name.equalsIgnoreCase(nameOfType))
                    return t;

            return RAIN;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * In the start and stop scans, rates at or above this value count as precipitation.
     * areShowersFalling requires a rate strictly above it.
     */
    private static final float DATA_THRESHOLD = 0.05f;

    /**
     * Match a value to a precipitation intensity
     * <ul>
     * <li>0mm  - No precipitation
     * <li>0.1mm  - Light precipitation
     * <li>1mm - Moderate precipitation
     * <li>2.5mm - Heavy precipitation
     * </ul>
     */
    public enum Intensity {
        LIGHT(0.1f),
        MODERATE(1.0f),
        HEAVY(2.5f),
        NO_PRECIPITATION(0.0f);

        private float millimeters;

        Intensity(float millimeters) {
            this.millimeters = millimeters;
        }

        /**
         * Checks from the heaviest class down, so 1.7 mm gives MODERATE, 2.5 gives HEAVY and 0.05
         * gives NO_PRECIPITATION.
         */
        public static Intensity getIntensity(float millimeters) {
            Intensity result = NO_PRECIPITATION;
            if (millimeters >= HEAVY.getMillimeters())
                result = HEAVY;
            else if (millimeters >= MODERATE.getMillimeters())
                result = MODERATE;
            else if (millimeters >= LIGHT.getMillimeters())
                result = LIGHT;

            return result;
        }

        /**
         * Returns a fixed-size list in declaration order, so NO_PRECIPITATION comes last.
         */
        public static List<Intensity> getAllIntensities() {
            return Arrays.asList(values());
        }

        public float getMillimeters() {
            return millimeters;
        }

        public float getByteValue() {
            return ConversionHelper.millimetersToByteValue(millimeters);
        }
    }

    public static boolean areShowersFalling(List<Datapoint> list) {
        for (Datapoint dp : list) {
            if (dp.getPrecipitationRate() > PrecipitationHelper.DATA_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    public static List<Float> extractPrecipitationValuesFromTimeseries(Timeseries timeseries) {
        List<Float> precipitationValues = new ArrayList<>();
        List<Datapoint> seriesList = timeseries.getSeries();
        for (Datapoint dp : seriesList)
            precipitationValues.add(dp.getPrecipitationRate());

        return precipitationValues;
    }

    /**
     * Both scans start from startingTime with the same interval, so their results can be compared
     * with each other directly.
     */
    public static String generateForecastDescription(Context context, List<Datapoint> series, Date startingTime, Date currentTime, int intervalBetweenAreas) {
        Date start = PrecipitationHelper.getStartingTimestampOfPrecipitation(context, series, startingTime, intervalBetweenAreas);
        Date stop = PrecipitationHelper.getEndingTimestampOfPrecipitation(context, series, startingTime, intervalBetweenAreas);
        boolean showersFalling = areShowersFalling(series);

        String result;

        String startTime = start != null ? FormattingHelper.formatTime(context, start) : null;
        String stopTime = stop != null ? FormattingHelper.formatTime(context, stop) : null;

        // Having only a start means it is dry now and rain is coming. Having only a stop means it
        // is raining now and will end.
        if (start != null && stop == null)
            result = context.getString(R.string.forecast_description_precipitation_starting, startTime);
        else if (start == null && stop != null)
            result = context.getString(R.string.forecast_description_precipitation_stopping, stopTime);
        else if (stop != null && start != null) {
            // When the precipitation stops before it starts again and the stop
            // already lies in the past, only the starting time is reported.
            if (stop.before(start)) {
                // Compares with the device clock at this moment, not with the time arguments.
                if (stop.before(new Date()))
                    result = context.getString(R.string.forecast_description_precipitation_starting, startTime);
                else
                    result = context.getString(R.string.forecast_description_precipitation_stopping_and_starting, stopTime, startTime);
            } else if (start.before(stop)) {
                // The duration is passed in whole minutes; for example, a start of 14:00 and a
                // stop of 14:45 give 45.
                result = WeatherResourcesHelper.getForecastDescriptionPrecipitation(context, startTime, (stop.getTime() - start.getTime()) / 1000 / 60);
            } else if (showersFalling)
                result = context.getString(R.string.forecast_description_precipitation_nonstop);
            else
                result = context.getString(R.string.forecast_description_no_precipitation);
        } else if (showersFalling)
            result = context.getString(R.string.forecast_description_precipitation_nonstop);
        else
            result = context.getString(R.string.forecast_description_no_precipitation);

        return result;
    }

    public static Date getEndingTimestampOfPrecipitation(Context context, List<Datapoint> dataPoints, Date currentTime, int intervalBetweenAreas) {
        Calendar time = Calendar.getInstance();
        time.setTime(currentTime);

        // Pairs points i-1 and i and advances the clock one interval per pair. With interval 300
        // and rates 0.3, 0.2, 0.0, the stop lies between the second and third point and is
        // returned 600 seconds after the starting time. Fewer than two points give null.
        for (int i = 1; i < dataPoints.size(); i++) {
            Datapoint pointPrevious = dataPoints.get(i - 1);
            Datapoint pointNext = dataPoints.get(i);

            // intervalBetweenAreas is counted in seconds.
            time.add(Calendar.SECOND, intervalBetweenAreas);

            if (pointPrevious.getPrecipitationRate() >= PrecipitationHelper.DATA_THRESHOLD
                    && pointNext.getPrecipitationRate() < PrecipitationHelper.DATA_THRESHOLD)
                return time.getTime();
        }
        return null;
    }

    /**
     * Mirrors the ending scan but looks for a dry-to-wet step; only the first such transition is
     * reported.
     */
    public static Date getStartingTimestampOfPrecipitation(Context context, List<Datapoint> dataPoints, Date currentTime, int intervalBetweenAreas) {
        Calendar time = Calendar.getInstance();
        time.setTime(currentTime);

        for (int i = 1; i < dataPoints.size(); i++) {
            Datapoint pointPrevious = dataPoints.get(i - 1);
            Datapoint pointNext = dataPoints.get(i);

            time.add(Calendar.SECOND, intervalBetweenAreas);

            if (pointPrevious.getPrecipitationRate() < PrecipitationHelper.DATA_THRESHOLD
                    && pointNext.getPrecipitationRate() >= PrecipitationHelper.DATA_THRESHOLD)
                return time.getTime();
        }
        return null;
    }
}

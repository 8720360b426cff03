/*
 * Turns weather values into display strings, drawable ids and unit conversions. Wind bearings go
 * through bearingToSector into 45-degree sectors, which drive both the compass label and the wind
 * icon name. Wind speeds arrive in m/s and are converted through BigDecimal factors before
 * getWindText rounds them. Precipitation helpers map intensity codes, type names or daily totals
 * to strings and icons. removeTimestamps filters forecast points against a cutoff that is a given
 * number of hours from now. Every member is static, and the only state is the three constant
 * factors.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;

import com.jaldavia.api.android.Model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.altaren.android.buienalarm.R;

public class WeatherResourcesHelper {
    /**
     * Multiplying m/s by 3.6 gives km/h; msToKnots and msToKmh both use it.
     */
    private final static BigDecimal msToKmhFactor = new BigDecimal("3.6");
    private final static BigDecimal msToMphFactor = new BigDecimal("2.23694");
    /**
     * Applied to km/h, not m/s, so knots are reached in two steps.
     */
    private final static BigDecimal kmhToKnotsFactor = new BigDecimal("0.539956803");


    /**
     * Picks a message by whole hours and leftover minutes. 45 gives the starting-and-stopping text
     * with 45. 60 gives the one-hour text with 1. 135 gives the many-hours-and-minutes text with 2
     * and 15. Negative minutes divide to 0 hours and take the first branch.
     */
    public static String getForecastDescriptionPrecipitation(Context context, String location, long minutes) {

        String desc;
        long hours = minutes / 60;
        if (hours < 1) {
            desc = context.getString(R.string.forecast_description_precipitation_starting_and_stopping, location, minutes);
        } else {
            // Only the leftover minutes are passed on, for example 15 for 135. Hours are passed as
            // int.
            minutes %= 60;
            if (minutes == 0)
                desc = hours > 1 ? context.getString(R.string.forecast_description_precipitation_starting_and_lasting_for_many_hours, location, (int) hours) : context.getString(R.string.forecast_description_precipitation_starting_and_lasting_for_one_hour, location, (int) hours);
            else
                desc = hours > 1 ? context.getString(R.string.forecast_description_precipitation_starting_and_lasting_for_many_hours_and_minutes, location, (int) hours, minutes) : context.getString(R.string.forecast_description_precipitation_starting_and_lasting_for_one_hour_and_minutes, location, (int) hours, minutes);
        }

        return desc;
    }

    /**
     * Intensity 0 and any code outside 1 to 3 both read as no rain.
     */
    public static String getPrecipitationString(Context context, int intensity) {
        switch (intensity) {
            case 1:
                return context.getResources().getString(R.string.light);
            case 2:
                return context.getResources().getString(R.string.moderate);
            case 3:
                return context.getResources().getString(R.string.heavy);
            case 0:
            default:
                return context.getResources().getString(R.string.rain_none);
        }
    }

    /**
     * Sectors run clockwise from north in 45-degree steps. 100 degrees gives sector 2, east. 350
     * degrees rounds to 8, which falls to the default, north, as does any other out-of-range
     * sector.
     */
    public static String getWindBearing(Context context, double windbearing) {
        switch (bearingToSector(windbearing)) {
            case 1:
                return context.getString(R.string.wind_bearing_ne);
            case 2:
                return context.getString(R.string.wind_bearing_e);
            case 3:
                return context.getString(R.string.wind_bearing_se);
            case 4:
                return context.getString(R.string.wind_bearing_s);
            case 5:
                return context.getString(R.string.wind_bearing_sw);
            case 6:
                return context.getString(R.string.wind_bearing_w);
            case 7:
                return context.getString(R.string.wind_bearing_nw);
            case 0:
            default:
                return context.getString(R.string.wind_bearing_n);
        }
    }

    /**
     * Builds the drawable name wind_<prefix>_<intensity> from the same sector; for example,
     * bearing 90 with intensity "2" looks up wind_w_2. getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static int getWindIcon(Context context, double windbearing, String intensity) {
        String modelTypePrefix;
        switch (bearingToSector(windbearing)) {
            case 1:
                modelTypePrefix = "zw";
                break;
            case 2:
                modelTypePrefix = "w";
                break;
            case 3:
                modelTypePrefix = "nw";
                break;
            case 4:
                modelTypePrefix = "n";
                break;
            case 5:
                modelTypePrefix = "no";
                break;
            case 6:
                modelTypePrefix = "o";
                break;
            case 7:
                modelTypePrefix = "zo";
                break;
            case 0:
            default:
                modelTypePrefix = "z";
                break;
        }
        return context.getResources().getIdentifier("wind_" + modelTypePrefix + "_" + intensity, "drawable", context.getPackageName());
    }

    /**
     * Formats "<bearing label> <whole speed> <unit>". For example, a bearing of 180 and 5 m/s with
     * unit kmh gives the south label, 18 and kmh. Unknown units fall back to the model's Beaufort
     * value. A null windUnit throws NullPointerException in the switch.
     */
    public static String getWindText(final Context context, final String windUnit, Model.WeatherHourly weatherHourly) {
        switch (windUnit) {
            case "ms":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherHourly.getWindBearing()), Math.round(weatherHourly.getWindSpeed()), "ms");
            case "kmh":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherHourly.getWindBearing()), Math.round(WeatherResourcesHelper.msToKmh(weatherHourly.getWindSpeed())), "kmh");
            case "kts":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherHourly.getWindBearing()), Math.round(WeatherResourcesHelper.msToKnots(weatherHourly.getWindSpeed())), "kts");
            case "mph":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherHourly.getWindBearing()), Math.round(WeatherResourcesHelper.msToMph(weatherHourly.getWindSpeed())), "mph");
            case "Bft":
            default:
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherHourly.getWindBearing()), weatherHourly.getWindSpeedBeaufort(), "Bft");
        }
    }

    /**
     * Converts via km/h: 10 m/s becomes 36 km/h, then about 19.44 knots. new BigDecimal(double)
     * keeps the exact binary value, so results carry double rounding. A zero input returns 0.0.
     */
    public static double msToKnots(double speedInMetersPerSecond) {
        double knots = 0.0;
        double kmh = new BigDecimal(speedInMetersPerSecond).multiply(WeatherResourcesHelper.msToKmhFactor).doubleValue();
        if (kmh != 0)
            knots = new BigDecimal(kmh).multiply(WeatherResourcesHelper.kmhToKnotsFactor).doubleValue();
        return knots;
    }

    /**
     * Keeps only datapoints at or after now plus hoursAfterCurrent hours. Datapoint timestamps are
     * in seconds and are scaled by 1000 to compare with milliseconds. With 0 hours, a point 600 s
     * old is dropped. A negative value moves the cutoff into the past.
     */
    public static List<Model.Datapoint> removeTimestamps(List<Model.Datapoint> datapoints, int hoursAfterCurrent) {
        Timestamp oldCurrentTimestamp = new Timestamp(new Date().getTime());
        Timestamp hoursAfterCurrentTimestamp;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(oldCurrentTimestamp.getTime());
        cal.add(Calendar.HOUR, hoursAfterCurrent);
        Date date = cal.getTime();
        hoursAfterCurrentTimestamp = new Timestamp(date.getTime());
        // The removeIf branch changes and returns the given list; the other branch leaves it
        // untouched and returns a new list. Callers must use the return value.
        if (android.os.Build.VERSION.SDK_INT >= 100)
            datapoints.removeIf(item -> isBeforeTimestamp(hoursAfterCurrentTimestamp, item));
        else {
            // Build a filtered copy instead of changing the given list
            List<Model.Datapoint> filteredForecastItems = new ArrayList<>();
            for (Model.Datapoint item : datapoints) {
                // >= keeps a point exactly at the cutoff, matching the strict < in
                // isBeforeTimestamp, so both branches keep the same points.
                if (item.getTimestamp() * 1000L >= hoursAfterCurrentTimestamp.getTime())
                    filteredForecastItems.add(item);
            }
            datapoints = filteredForecastItems;
        }
        return datapoints;
    }

    /**
     * Same formatting and fallbacks as the hourly overload, reading the daily model's wind fields.
     */
    public static String getWindText(final Context context, final String windUnit, Model.WeatherDaily weatherDaily) {
        switch (windUnit) {
            case "ms":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherDaily.getWindBearing()), Math.round(weatherDaily.getWindSpeed()), "ms");
            case "kmh":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherDaily.getWindBearing()), Math.round(WeatherResourcesHelper.msToKmh(weatherDaily.getWindSpeed())), "kmh");
            case "kts":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherDaily.getWindBearing()), Math.round(WeatherResourcesHelper.msToKnots(weatherDaily.getWindSpeed())), "kts");
            case "mph":
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherDaily.getWindBearing()), Math.round(WeatherResourcesHelper.msToMph(weatherDaily.getWindSpeed())), "mph");
            case "Bft":
            default:
                return String.format(Locale.getDefault(), "%s %d %s", WeatherResourcesHelper.getWindBearing(context, weatherDaily.getWindBearing()), weatherDaily.getWindSpeedBeaufort(), "Bft");
        }
    }

    /**
     * 100 km/h gives about 54.0 knots; zero short-circuits to 0.0.
     */
    public static double kmhToKnots(double speedInKmh) {
        double knots = 0.0;
        if (speedInKmh != 0)
            knots = new BigDecimal(speedInKmh).multiply(WeatherResourcesHelper.kmhToKnotsFactor).doubleValue();
        return knots;
    }

    /**
     * 5 m/s gives 18.0 km/h; zero skips the BigDecimal work.
     */
    public static double msToKmh(double speedInMetersPerSecond) {
        double kmh = 0.0;
        if (speedInMetersPerSecond != 0)
            kmh = new BigDecimal(speedInMetersPerSecond).multiply(WeatherResourcesHelper.msToKmhFactor).doubleValue();
        return kmh;
    }

    /**
     * 5 m/s gives about 11.18 mph.
     */
    public static double msToMph(double speedInMetersPerSecond) {
        double mph = 0.0;
        if (speedInMetersPerSecond != 0)
            mph = new BigDecimal(speedInMetersPerSecond).multiply(WeatherResourcesHelper.msToMphFactor).doubleValue();
        return mph;
    }

    /**
     * Rounds to the nearest multiple of 45. 22.4 gives 0 and 22.5 gives 1. Bearings from 0 to 360
     * yield 0 to 8. Negative bearings round to 0 or below, and 0 or anything unhandled ends in the
     * north and z defaults.
     */
    private static int bearingToSector(double bearing) {
        return (int) Math.round(bearing / 45d);
    }

    /**
     * True when the point lies strictly before the cutoff; the seconds value is scaled to
     * milliseconds first.
     */
    private static boolean isBeforeTimestamp(Timestamp hoursAfterCurrentTimestamp, Model.Datapoint item) {
        return item.getTimestamp() * 1000L < hoursAfterCurrentTimestamp.getTime();
    }

    /**
     * Matches exact, case-sensitive strings. Freezing rain uses the hail drawable, any other
     * string uses dry, and a null type throws NullPointerException.
     */
    public static int getPrecipitationTypeIcon(String type) {
        switch (type) {
            case "rain hail":
                return R.drawable.rain_hail;
            case "rain":
                return R.drawable.rain;
            case "snow hail":
                return R.drawable.snow_hail;
            case "snow":
                return R.drawable.snow;
            case "freezing rain":
                return R.drawable.hail;
            case "wet snow":
                return R.drawable.wet_snow;
            default:
                return R.drawable.dry;
        }
    }

    /**
     * Same codes as getPrecipitationString; 0 and unknown codes give the dry icon.
     */
    public static int getRainIcon(int intensity) {
        switch (intensity) {
            case 1:
                return R.drawable.rain_light;
            case 2:
                return R.drawable.rain_mid;
            case 3:
                return R.drawable.rain_heavy;
            default:
                return R.drawable.dry;
        }
    }

    /**
     * Thresholds on the daily total: 10 or more is heavy, 3 or more is mid, above 0 is light. So
     * 3.0 gives mid and 2.99 gives light. Zero, negative values and NaN all fail every comparison
     * and give dry.
     */
    public static int getRainIconFor14day(double rain) {
        if (rain >= 10) {
            return R.drawable.rain_heavy;
        } else if (rain >= 3) {
            return R.drawable.rain_mid;
        } else if (rain > 0) {
            return R.drawable.rain_light;
        }
        return R.drawable.dry;
    }
}

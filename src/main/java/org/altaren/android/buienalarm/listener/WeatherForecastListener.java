/*
 * Turns one JSON forecast response into three views (a summary of the next 24 hours, up to eight
 * three-hour blocks, and one entry per day) and passes them to the subclass callback. onResponse
 * runs parseTodayData, then parseHourlyData, then parseDailyData. A JSONException from the daily
 * step only leaves the daily list null, while one from the first two steps stops the callback from
 * firing. All three parsers share two helpers: toPrecipitationIndex turns amounts into levels 0 to
 * 3, and mostFrequentIcon picks an icon by vote. Today's wind direction is averaged as
 * speed-weighted vector components rather than as raw degrees.
 */
package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.altaren.android.buienalarm.model.weatherdata.WeatherDataDaily;
import org.altaren.android.buienalarm.model.weatherdata.WeatherDataHourly;
import org.altaren.android.buienalarm.model.weatherdata.WeatherDataToday;
import org.altaren.android.buienalarm.util.MapUtil;

public abstract class WeatherForecastListener implements Response.Listener<JSONObject> {

    /**
     * JSON keys read from each entry of the hourly and daily "data" arrays.
     */
    public static final String DATA_TEMPERATURE = "temperature";
    public static final String DATA_PRECIPITATION = "precip";
    public static final String DATA_SUNRISE = "sunRise";
    public static final String DATA_SUNSET = "sunSet";
	public static final String DATA_CLOUDCOVER = "cloudCover";
	public static final String DATA_WINDSPEED = "windSpeed";
	public static final String DATA_WINDSPEED_BEAUFORT = "windSpeedBeaufort";
    public static final String DATA_WINDBEARING = "windBearing";

	/**
	 * A wind vector split into a sine part (u) and a cosine part (v) of the bearing, so bearings
	 * can be averaged by summing parts; bearings of 350 and 10 then average to 0 instead of 180.
	 */
	private class Components {

		private double u;
		private double v;

		public Components(double u, double v) {

			this.u = u;
			this.v = v;
		}

		public double getU() {

			return u;
		}
		
		public double getV() {

			return v;
		}
	}
    
    /**
     * Subclasses receive the parsed result here; weatherDataDailyList is null when the daily
     * section is missing or malformed.
     */
    public abstract void onWeatherForecastResponse(
			WeatherDataToday weatherDataToday,
			List<WeatherDataHourly> weatherDataHourlyList,
			List<WeatherDataDaily> weatherDataDailyList);

    /**
     * Builds one WeatherDataDaily per element of daily.data, in array order; any missing key
     * throws, which onResponse turns into a null daily list.
     */
    private List<WeatherDataDaily> parseDailyData(JSONObject response) throws JSONException {

        List<WeatherDataDaily> weatherDataDailyList = new ArrayList<WeatherDataDaily>();

        JSONObject daily = response.getJSONObject("daily");
        JSONArray dailyArray = daily.getJSONArray("data");
        for(int i=0; i<dailyArray.length(); i++) {
            WeatherDataDaily weatherDataDaily = new WeatherDataDaily();
            weatherDataDaily.timestamp = ((JSONObject)dailyArray.get(i)).getLong("timestamp");

            weatherDataDaily.icon = ((JSONObject) dailyArray.get(i)).getString("icon");
            // Only the night variant is replaced, so the daily view never shows a night icon.
            if (weatherDataDaily.icon.equalsIgnoreCase("clear-night")) {
                weatherDataDaily.icon = "clear-day"; // We use clear-day for both day and night icon
            }

            // Math.round rounds halves up, so 12.5 becomes 13 and -2.5 becomes -2.
            weatherDataDaily.temperature = (int)Math.round(
                    ((JSONObject) dailyArray.get(i)).getDouble(DATA_TEMPERATURE));

            weatherDataDaily.precipitationIndex = toPrecipitationIndex(
                    ((JSONObject) dailyArray.get(i)).getDouble(DATA_PRECIPITATION));

			weatherDataDaily.cloudCover = ((JSONObject) dailyArray.get(i)).getDouble(DATA_CLOUDCOVER);

            weatherDataDaily.temperatureHigh = (int)Math.round(
                    ((JSONObject) dailyArray.get(i)).getDouble("temperatureHigh"));

            weatherDataDaily.temperatureLow = (int)Math.round(
                    ((JSONObject) dailyArray.get(i)).getDouble("temperatureLow"));

            weatherDataDaily.windSpeed = ((JSONObject) dailyArray.get(i)).getDouble(DATA_WINDSPEED);

			weatherDataDaily.windSpeedBeaufort = ((JSONObject) dailyArray.get(i)).getInt(DATA_WINDSPEED_BEAUFORT);

            weatherDataDaily.windBearing = ((JSONObject) dailyArray.get(i)).getInt(DATA_WINDBEARING);

			weatherDataDailyList.add(weatherDataDaily);
        }

        return weatherDataDailyList;
    }

    /**
     * Groups hourly entries into blocks that start at a local hour divisible by 3 and summarizes
     * each block; numBlocks (length / 3) caps the outer loop, and the list also stops at eight
     * blocks.
     */
    private List<WeatherDataHourly> parseHourlyData(JSONObject response) throws JSONException {

        List<WeatherDataHourly> weatherDataHourlyList = new ArrayList<WeatherDataHourly>();

        JSONObject hourly = response.getJSONObject("hourly");
        JSONArray hourlyData = hourly.getJSONArray("data");
        int numBlocks = hourlyData.length() / 3;

        // Starts at -1 because the inner loop increments before reading; it is shared across
        // blocks, so each block resumes where the previous one stopped.
        int indexInProviderData = -1;

        for(int numBlock=0; numBlock<numBlocks; numBlock++) {

            WeatherDataHourly weatherDataHourly = new WeatherDataHourly();


            List<String> iconsPerBlock = new ArrayList<String>();

            int numValuesInBlock = 0;
            int numTemperatureValues = 0;
            // Reads one hourly entry per pass until the entry starts a new three-hour block or the
            // data runs out, then summarizes and breaks.
            while (true) {

                indexInProviderData++;
                boolean endOfData = indexInProviderData >= hourlyData.length();

                Calendar calTimestamp = Calendar.getInstance();
                if (!endOfData) {
                    Date timestamp = new Date(TimeUnit.SECONDS.toMillis(
                            ((JSONObject)hourlyData.get(indexInProviderData)).getLong("timestamp")));
                    calTimestamp.setTime(timestamp);
                }

                // if new block has started or the data has ended, calculate summaries
                if((endOfData || calTimestamp.get(Calendar.HOUR_OF_DAY) % 3 == 0) && numValuesInBlock != 0) {

                    // Steps back so the entry that opened the next block is read again as that
                    // block's first value.
                    indexInProviderData--;

                    // calculate average temperature
                    weatherDataHourly.temperature = Math.round(
                            (float)weatherDataHourly.temperature / numTemperatureValues);

                    // An empty icon list yields "clear-day", which covers blocks made only of past
                    // hours.
                    weatherDataHourly.icon = mostFrequentIcon(false, iconsPerBlock);


                    // align timestamp from to 3 hour forecast
                    Date timestampFrom = new Date(TimeUnit.SECONDS.toMillis(
                            weatherDataHourly.timestampFrom));
                    Calendar calTimestampFrom = Calendar.getInstance();
                    calTimestampFrom.setTime(timestampFrom);
                    int hour = calTimestampFrom.get(Calendar.HOUR_OF_DAY);
                    // Example: a first entry at 14:00 gives modHour 12 and toAlignHour 2, so
                    // timestampFrom moves back to 12:00; minutes and seconds are left unchanged.
                    int modHour = hour / 3 * 3;
                    int toAlignHour = hour - modHour;
                    calTimestampFrom.add(Calendar.HOUR_OF_DAY, -toAlignHour);
                    weatherDataHourly.timestampFrom = TimeUnit.MILLISECONDS.toSeconds(
                            calTimestampFrom.getTimeInMillis());

                    weatherDataHourlyList.add(weatherDataHourly);

                    break;
                }

                // Zero means unset, so only the block's first entry sets the start.
                if(weatherDataHourly.timestampFrom == 0) {
                    weatherDataHourly.timestampFrom = TimeUnit.MILLISECONDS.toSeconds(calTimestamp.getTimeInMillis());
                }

                // The end is one hour past the latest entry read, so a block of 12:00, 13:00 and
                // 14:00 ends at 15:00.
                calTimestamp.add(Calendar.HOUR_OF_DAY, 1);
                weatherDataHourly.timestampTo = TimeUnit.MILLISECONDS.toSeconds(calTimestamp.getTimeInMillis());

                // skip calculating summary if data is past now
                if (new Date(TimeUnit.SECONDS.toMillis(weatherDataHourly.timestampTo)).before(new Date())) {

                    // Past hours still count toward the block size, so the block boundary is
                    // found, but they add no temperature, precipitation or icon.
                    numValuesInBlock++;
                    continue;
                }

                // Holds a running sum until the block closes and it is turned into an average.
                weatherDataHourly.temperature = weatherDataHourly.temperature
                        + ((JSONObject) hourlyData.get(indexInProviderData)).getInt(DATA_TEMPERATURE);
                numTemperatureValues++;

                // highest precipitation index in the block
                double newValue = ((JSONObject) hourlyData.get(indexInProviderData)).getDouble(DATA_PRECIPITATION);

                // Keeps the wettest hour of the block: hourly levels 0, 2 and 1 give 2.
                weatherDataHourly.precipitationIndex =
                        Math.max(weatherDataHourly.precipitationIndex, toPrecipitationIndex(newValue));

                iconsPerBlock.add(((JSONObject) hourlyData.get(indexInProviderData)).getString("icon"));

                numValuesInBlock++;
            }

            // Eight blocks are enough even when the outer loop allows more.
            if(weatherDataHourlyList.size() >= 8) {
                break;
            }
        }

        return weatherDataHourlyList;
    }

    /**
     * Summarizes every hourly entry up to 24 hours from now: averages for temperature and wind
     * speed, the extremes of temperature, precipitation and Beaufort, a vector-averaged bearing,
     * and the most frequent icon.
     */
    private WeatherDataToday parseTodayData(JSONObject response) throws JSONException {

        WeatherDataToday weatherDataToday = new WeatherDataToday();

        JSONObject hourly = response.getJSONObject("hourly");
        JSONArray hourlyData = hourly.getJSONArray("data");

        // Sentinels outside any real temperature, so the first entry replaces both.
        weatherDataToday.temperatureLow = 999;
        weatherDataToday.temperatureHigh = -999;

        // up to 24 hours from now
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, 1);
        // Only renames now, which already holds now plus one day.
        Calendar endOfToday = now;

        List<String> iconsPerDay = new ArrayList<String>();
		double windDirectionU = 0;
		double windDirectionV = 0;

        int numValuesInBlock = 0;
        for(int indexInProviderData=0; indexInProviderData<hourlyData.length(); indexInProviderData++) {

            JSONObject dataBlock = (JSONObject)hourlyData.get(indexInProviderData);

            Date timestamp = new Date(TimeUnit.SECONDS.toMillis(dataBlock.getLong("timestamp")));

            // Stops at the first entry later than that limit, so later entries in the array are
            // not read.
            if(timestamp.after(endOfToday.getTime())) {
                break;
            }

            weatherDataToday.precipitationIndex =
                    Math.max(weatherDataToday.precipitationIndex,
                    		toPrecipitationIndex(dataBlock.getDouble(DATA_PRECIPITATION)));

			// Summed here and divided by the entry count after the loop.
			weatherDataToday.windSpeed = weatherDataToday.windSpeed
					+ dataBlock.getDouble(DATA_WINDSPEED);

			weatherDataToday.windSpeedBeaufort = Math.max(weatherDataToday.windSpeedBeaufort,
                    dataBlock.getInt(DATA_WINDSPEED_BEAUFORT));

            // The components are scaled by speed, so windy hours pull the averaged bearing more
            // than calm ones.
            Components components = toWindComponents(dataBlock.getInt(DATA_WINDBEARING),
					dataBlock.getDouble(DATA_WINDSPEED));

			windDirectionU += components.getU();
			windDirectionV += components.getV();

            weatherDataToday.temperature = weatherDataToday.temperature
                    + dataBlock.getInt(DATA_TEMPERATURE);

            weatherDataToday.temperatureLow = Math.min(weatherDataToday.temperatureLow,
                    dataBlock.getInt(DATA_TEMPERATURE));

            weatherDataToday.temperatureHigh = Math.max(weatherDataToday.temperatureHigh,
                    dataBlock.getInt(DATA_TEMPERATURE));

            iconsPerDay.add(dataBlock.getString("icon"));

            numValuesInBlock++;
        }

        // With no entries the count is 0: temperature rounds from NaN to 0 and windSpeed becomes
        // NaN.
        weatherDataToday.temperature = Math
                .round((float) weatherDataToday.temperature / (float) numValuesInBlock);

		weatherDataToday.windSpeed = weatherDataToday.windSpeed / numValuesInBlock;

		Components averageComponents = new Components(
				windDirectionU / numValuesInBlock,
                windDirectionV / numValuesInBlock);
		// Example: bearings 90 and 180 at speed 5 average to components (2.5, -2.5), which
		// converts back to 135.
		weatherDataToday.windBearing = toBearingDegrees(averageComponents);

        weatherDataToday.icon = mostFrequentIcon(false, iconsPerDay);

        // Sun times come from "currently"; if sunRise is present but sunSet is missing, sunRise is
        // kept and sunSet keeps its default.
        try {
            weatherDataToday.sunRise = response.getJSONObject("currently").getLong("sunRise");
            weatherDataToday.sunSet = response.getJSONObject("currently").getLong("sunSet");
        } catch (JSONException e) {

            // sunrise and sunset are optional
        }

        return weatherDataToday;
    }

	/**
	 * Example: bearing 90 at speed 5 shifts to 3π/2, wraps and returns to π/2, giving u = 5 and v
	 * ≈ 0; bearing 270 ends at -π/2, giving u = -5. The shift by π changes no sine or cosine
	 * values.
	 */
	private Components toWindComponents(int windBearing, double windSpeed) {

		double windDirectionRad = Math.toRadians(windBearing);

		// Normalize the angle to the range [-pi, pi).
		// "u" and "v" are the components of the wind along the two axes.
		double totalAngleRad = (windDirectionRad + Math.PI) % (2 * Math.PI);
		totalAngleRad -= Math.PI;

		double u = windSpeed * Math.sin(totalAngleRad);
		double v = windSpeed * Math.cos(totalAngleRad);

		return new Components(u, v);
	}

	/**
	 * atan2(u, v) gives degrees from -180 to 180, measured clockwise from the v axis, and
	 * negatives get 360 added, so u = -5 and v = 0 gives -90, which becomes 270.
	 */
	private int toBearingDegrees(Components averageComponents) {

		//Returning the inverse tangent of "u" and "v" as clockwise angle
		//from north
		int windAngle = (int) Math.round(Math.toDegrees(Math.atan2(averageComponents.getU(),
				averageComponents.getV())));
		if (windAngle < 0) {
			windAngle += 360;
		}

		return windAngle;
	}

	/**
	 * Copies the list into an array for mostFrequentIconOf; an empty list gives an empty array.
	 */
	private String mostFrequentIcon(boolean hourLikelyToBeDark, List<String> icons) {

        String[] iconsArray = new String[icons.size()];
        for(int i=0; i<icons.size(); i++) {
            iconsArray[i] = icons.get(i);
        }

        return mostFrequentIconOf(hourLikelyToBeDark, iconsArray);
    }

    /**
     * Counts each icon, orders the counts with MapUtil.sortByValue and takes the first key; both
     * callers in this class pass false, so the clear-night removal is not reached from here.
     */
    private String mostFrequentIconOf(boolean hourLikelyToBeDark, String[] icons) {

        HashMap<String, Integer> m = new HashMap<String, Integer>();

        for (int i = 0; i < icons.length; i++) {
            if (!m.containsKey(icons[i])) {
                m.put(icons[i], 1);
            } else {
                m.put(icons[i], m.get(icons[i]) + 1);
            }
        }

        String[] keys = MapUtil.sortByValue(m).keySet().toArray(new String[m.keySet().size()]);

        if (hourLikelyToBeDark) {
            if (keys[0].equalsIgnoreCase("clear-night")) {
                m.remove("clear-night");
                keys = MapUtil.sortByValue(m).keySet().toArray(new String[m.keySet().size()]);
            }
        }

        // Returned when there are no icons at all.
        String mostFreqIcon = "clear-day";
        if (keys.length > 0) {
            mostFreqIcon = keys[0];
        }

        return mostFreqIcon;
    }

    /**
     * Thresholds: below 0.1 gives 0, below 1.0 gives 1, below 2.5 gives 2, and anything else gives
     * 3; for example 0.8 gives 1 and 2.5 gives 3.
     */
    private int toPrecipitationIndex(double precipitation) {

        if (precipitation < 0.1) {
            return 0;
        }
        if (precipitation < 1.0) {
            return 1;
        }
        if (precipitation < 2.5) {
            return 2;
        }

        return 3;
    }

	@Override
	public final void onResponse(JSONObject response) {

		try {

			WeatherDataToday weatherDataToday = parseTodayData(response);

            List<WeatherDataHourly> weatherDataHourlyList = parseHourlyData(response);

            List<WeatherDataDaily> weatherDataDailyList = null;
            // Daily data is optional, so its failure is caught here and does not stop the
            // callback.
            try {
                weatherDataDailyList = parseDailyData(response);
            }
            catch (JSONException e) {
            }

			onWeatherForecastResponse(weatherDataToday, weatherDataHourlyList, weatherDataDailyList);

		} catch (JSONException e) {

			// The failure is only logged; no callback fires for this response.
			e.printStackTrace();
		}
	}
}

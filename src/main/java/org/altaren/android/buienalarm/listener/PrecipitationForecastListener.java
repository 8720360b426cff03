package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.altaren.android.buienalarm.util.ConversionHelper;

/**
 * Listener for receiving precipitation data in JSON format, processing it and
 * passing it to actual implementation.
 *
 */
public abstract class PrecipitationForecastListener implements Response.Listener<JSONObject> {
    @Override
    public final void onResponse(JSONObject response) {
        // A missing or mistyped key drops the whole response. The exception is printed and the
        // abstract callback is never called.
        try {
            // Delta
            int delta = response.getInt("delta");

            // Start time
            long start = response.getLong("start");
            // start is in seconds; Date expects milliseconds.
            Date startDate = new Date(start * 1000);

            // Precipitation values
            JSONArray jsonPrecip = response.getJSONArray("precip");

            // Copy precipitations from JSON into list
            ArrayList<Float> precipList = new ArrayList<>();
            for(int i=0; i<jsonPrecip.length(); i++) {
                // Each entry is converted from a byte-scale value to millimeters. List order
                // matches the JSON array, one entry per delta interval.
                float intensity =
                        ConversionHelper.byteValueToMillimeters(jsonPrecip.getInt(i));
                precipList.add(intensity);
            }

            // Temperature
            int temperature = response.getInt("temp");

            onPrecipitationForecastResponse(startDate, precipList, delta, temperature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * To be implemented with specific JSON data showing precipitation forecast.
     *
     * @param startDate Earliest date of the forecast data
     * @param precipList List for each interval of the precipitation in millimeters
     * @param delta Interval for each entry in precipList
     * @param temperature Temperature
     */
    public abstract void onPrecipitationForecastResponse(Date startDate,
                                                         ArrayList<Float> precipList, int delta,
                                                         int temperature);
}

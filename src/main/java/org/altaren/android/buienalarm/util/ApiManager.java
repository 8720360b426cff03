/*
 * Builds Volley requests to the weather data service and the ad-targeting endpoint and adds them
 * to the queue held by VolleySingleton. Base URLs come from system properties with fallback
 * defaults, and the API version segment is fixed at "3.4". JSON responses go through
 * JsonApiRequest and raw radar images through RawApiRequest; both wrap the caller's listeners.
 * Per-location requests first look up the Location by id and report an error when it is missing.
 * The precipitation forecast also updates the stored Location and refreshes widgets before the
 * caller's listener runs. isDataAvailable is a blocking HTTP check instead of a queued request.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.altaren.android.buienalarm.listener.AdParametersListener;
import org.altaren.android.buienalarm.listener.PrecipitationForecastListener;
import org.altaren.android.buienalarm.listener.RadarImagesListener;
import org.altaren.android.buienalarm.listener.ServiceMessageListener;
import org.altaren.android.buienalarm.listener.WarningsListener;
import org.altaren.android.buienalarm.listener.WeatherForecastListener;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.widget.GraphAppWidgetProvider;

import timber.log.Timber;

public class ApiManager {
    private static ApiManager instance;
    /**
     * The context from the first getInstance call is kept for the singleton's lifetime and is used
     * for every database lookup and queue access.
     */
    private Context context;

    private ApiManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context);
        }
        return instance;
    }

    public void getAdParameters(AdParametersListener responseListener, Response.ErrorListener errorListener) {
        // The base URL can be replaced through the "buienalarm.adtargeting.url" system property.
        // The caller's AdParametersListener is handed to the request as its JSON response
        // listener.
        JsonApiRequest request = new JsonApiRequest(Request.Method.GET, System.getProperty("buienalarm.adtargeting.url", "https://api.ad-targeting.example/") + "v2/ads/targetting", null, responseListener, errorListener);
        request.addToQueue(context);
    }

    public void getPrecipitationForecastForLocation(final long locationId, final PrecipitationForecastListener listener, final Response.ErrorListener errorListener) {
        // Without a network, the error listener is called at once on the calling thread and
        // nothing is queued.
        if (!ConnectionHelper.getInstance(context).isNetworkAvailable()) {
            errorListener.onErrorResponse(new VolleyError("No network available"));
            return;
        }
        final BuienalarmDatabase db = BuienalarmDatabase.getInstance(this.context);
        Location location = db.getLocation(locationId);

        if (location != null) {
            // The latitude and longitude are projected to grid x/y values for forecast.php.
            // Locale.US keeps the %d digits ASCII whatever the device locale is.
            ProjectionHelper.ProjectionCoordinates coordinates = ProjectionHelper.getInstance().projectToCoordinate(location.getLatitude(), location.getLongitude());
            String forecastUrl = String.format(Locale.US, "%sapi/%s/forecast.php?x=%d&y=%d", System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4", coordinates.x, coordinates.y);

            JsonApiRequest request = new JsonApiRequest(Request.Method.GET, forecastUrl, null,
                    new PrecipitationForecastListener() {
                        @Override
                        public void onPrecipitationForecastResponse(Date startingTimestamp, ArrayList<Float> byteIntensityArray, int delta, int temperature) {
                            // The location is read again inside the callback because the response
                            // arrives later. It is updated and saved only if it still exists,
                            // while the caller's listener is notified either way.
                            Location location = db.getLocation(locationId);
                            if (location != null) {
                                location.setStartingTimestamp(startingTimestamp);
                                location.setDelta(delta);
                                location.setTemperature(temperature);
                                location.save();

                                GraphAppWidgetProvider.triggerUpdateForLocationId(context, location.getId());
                            }

                            listener.onPrecipitationForecastResponse(startingTimestamp, byteIntensityArray, delta, temperature);
                        }
                    },
                    errorListener);
            request.addToQueue(this.context);
        } else {
            // A missing location is reported with a null error, so error listeners here must
            // accept null.
            errorListener.onErrorResponse(null);
        }


    }

    public void getRadarImages(RadarImagesListener responseListener, Response.ErrorListener errorListener, String region, boolean skipCachedResponse) {
        // The os parameter is fixed to "ios", and skipCachedResponse is passed through to decide
        // how a cached result is delivered.
        String radarImagesUrl = String.format("%sapi/%s/loop.php?os=%s&region=%s", System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4", "ios", region);
        RawApiRequest request = new RawApiRequest(Request.Method.GET, radarImagesUrl, responseListener, errorListener, skipCachedResponse);
        request.addToQueue(this.context);
    }

    public void getServiceMessage(ServiceMessageListener responseListener, Response.ErrorListener errorListener) {
        String serviceMessageUrl = String.format("%sapi/%s/service_messages.php", System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4");
        JsonApiRequest request = new JsonApiRequest(Request.Method.GET, serviceMessageUrl, null, responseListener, errorListener);

        request.addToQueue(context);
    }

    public void getWarnings(WarningsListener responseListener, Response.ErrorListener errorListener) {
        String warningsUrl = String.format("%sapi/%s/warning.php", System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4");
        JsonApiRequest request = new JsonApiRequest(Request.Method.GET, warningsUrl, null, responseListener, errorListener);

        request.addToQueue(context);
    }

    public void getWeatherForecastForLocation(long locationId, WeatherForecastListener responseListener, Response.ErrorListener errorListener) {
        BuienalarmDatabase db = BuienalarmDatabase.getInstance(this.context);
        Location location = db.getLocation(locationId);

        if (location != null) {
            // Coordinates are rounded to hundredths and joined with a dot. For example, 52.3702
            // and 4.8952 become 5237 and 490, giving "location=5237.490".
            long latitudeInt = Math.round(location.getLatitude() * 100.0);
            long longitudeInt = Math.round(location.getLongitude() * 100.0);

            String url = String.format(Locale.US, "%sapi/%s/complete_forecast.php?location=%d.%d",
                    System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4", latitudeInt, longitudeInt);

            JsonApiRequest request = new JsonApiRequest(Request.Method.GET, url, null, responseListener, errorListener);
            request.addToQueue(context);
        } else {
            // As with the precipitation forecast, an unknown location id reaches the error
            // listener with a null error.
            errorListener.onErrorResponse(null);
        }

    }

    /**
     * Runs a plain GET on the calling thread and blocks until it completes. It returns true only
     * for status 200. An IOException leaves the code at 0, so the result is false, and the
     * connection is always disconnected in the finally block.
     */
    public boolean isDataAvailable(LatLng latLng) {
        ProjectionHelper.ProjectionCoordinates coordinates = ProjectionHelper.getInstance().projectToCoordinate(latLng.latitude, latLng.longitude);
        String url = String.format(Locale.US, "%sapi/%s/forecast.php?x=%d&y=%d", System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4", coordinates.x, coordinates.y);

        int response = 0;
        HttpURLConnection connection = null;
        try {
            URL urlConnect = new URL(url);
            connection = (HttpURLConnection) urlConnect.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            response = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (response == 200) {
            return true;
        } else {
            return false;
        }
    }

    public void postDynamicLocation(final String uuid, final double latitude, final double longitude) {
    }

    /**
     * A null token sends nothing. The request has no listeners, and caching is turned off so that
     * every test request reaches the server instead of being answered from cache.
     */
    public void postTestPushNotification(String token) {
        if (token != null) {
            String url = String.format(Locale.getDefault(), "%sapi/%s/testpush_android.php?token=%s", System.getProperty("buienalarm.cdn.url", "https://cdn.weather-data.example/"), "3.4", token);
            JsonApiRequest request = new JsonApiRequest(Request.Method.GET, url, null,
                    null,
                    null);
            request.setShouldCache(false);
            request.addToQueue(context);
        }
    }

    /**
     * Fetches a response body as raw bytes. By watching Volley's markers, it can tell whether the
     * body came from the cache.
     */
    public class RawApiRequest extends Request<byte[]> {

        private String url;
        private Response.Listener<byte[]> listener;
        /**
         * Set when Volley reports a cache hit and cleared on the next delivery.
         */
        protected boolean mCacheHit = false;
        private boolean skipCachedResponse = false;

        public RawApiRequest(int method, String url, Response.Listener<byte[]> listener, final Response.ErrorListener errorListener, boolean skipCachedResponse) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });
            this.url = url;
            // Sets a 5-second timeout with zero retries, so a slow radar request fails after one
            // attempt.
            this.setRetryPolicy(new DefaultRetryPolicy(5 * (int) DateUtils.SECOND_IN_MILLIS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.listener = listener;
            this.skipCachedResponse = skipCachedResponse;
            setShouldCache(true);
        }

        @Override
        public void addMarker(String tag) {
            super.addMarker(tag);
            // Volley adds the "cache-hit" marker when it answers from its cache. That marker is
            // the only signal deliverResponse uses.
            if (tag.equals("cache-hit")) {
                mCacheHit = true;

                Timber.d("Loading radar images from cache");
            }
        }

        @Override
        protected void deliverResponse(byte[] response) {
            // A cached body goes to onCachedResponse unless the caller asked to skip it, in which
            // case it is delivered as a normal response. The cast requires the listener to be a
            // RadarImagesListener on this path. Clearing the flag sends a later delivery of the
            // same request, such as a refreshed network response, to onResponse.
            if (mCacheHit && !skipCachedResponse) {
                mCacheHit = false;
                ((RadarImagesListener) listener).onCachedResponse(response);
            } else {
                listener.onResponse(response);
            }
        }

        public void addToQueue(Context context) {
            VolleySingleton.getInstance(context).addToRequestQueue(this);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Returns an empty header map, so no extra headers are sent.
            return new androidx.collection.ArrayMap<>();
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Parsing the cache headers lets setShouldCache(true) store responses for as long as
            // the server's headers allow.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    protected class JsonApiRequest extends JsonObjectRequest {

        /**
         * Unlike the other constructor, this one calls both listeners without null checks and
         * keeps Volley's default retry policy and caching.
         */
        public JsonApiRequest(String url, JSONObject jsonRequest, final Response.Listener<JSONObject> listener, final Response.ErrorListener
                errorListener) {
            super(url, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            });
        }

        /**
         * Null listeners are tolerated here, which postTestPushNotification relies on.
         */
        public JsonApiRequest(int method, String url, JSONObject jsonRequest, final Response.Listener<JSONObject> listener, final Response.ErrorListener
                errorListener) {
            super(method, url, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });
            // Sets a 5-second timeout with one retry.
            setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(5), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            setShouldCache(true);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the charset from the response headers. An unsupported
                // charset or malformed JSON becomes a ParseError delivered to the error listener.
                String jsonString =
                        new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        }

        public void addToQueue(Context context) {
            VolleySingleton.getInstance(context).addToRequestQueue(this);
        }

        @Override
        public Map<String, String> getHeaders() {
            return new androidx.collection.ArrayMap<>();
        }
    }
}

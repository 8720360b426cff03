/*
 * Chooses a weather data source for a map area or point and fetches tiles, timeseries and weather
 * through it. Source descriptions are a JSON list read from Firebase Remote Config under
 * "api_sources". Each getApisBySource call re-reads that list and builds one WeatherApi per
 * source, and the find methods scan it in list order, falling back to the first entry. initialize
 * must run first, because firebaseRemoteConfig is lateinit and is read by every source lookup.
 * Point timeseries, temperature and weather go to the fixed buienalarmApi instead.
 */
package com.jaldavia.api.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import timber.log.Timber
import java.io.IOException
import java.util.ArrayList

/**
 * The constructor is private, so the one instance comes from getInstance.
 */
class ApiManager private constructor() {

    private val TAG = "JaldaviaAPI"
    /**
     * Accessing this before initialize() throws UninitializedPropertyAccessException.
     */
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    private var defaultApiSourceString: String? = null
    /**
     * Created on first use and then reused, unlike the per-source APIs, which getApisBySource
     * rebuilds on every call.
     */
    val buienalarmApi: WeatherApi by lazy { WeatherApi.create(WeatherApi.BuienalarmDefApis.BUIENALARM) }

    /**
     * The subclass keeps the generic List<Model.ApiSource> type at runtime, so Gson can build
     * typed elements rather than maps.
     */
    class ApiSourceListType : TypeToken<List<Model.ApiSource>>()

    /**
     * Uses the API of the first configured source. The list is loaded twice, so the lookup depends
     * on Model.ApiSource equality. It throws if the list is empty or the key is not found.
     */
    fun fetchSubscription(coordinates: LatLng): Single<Model.Subscription> =
            getApisBySource()[loadApiSources().first()]!!.fetchSubscriptionFor(coordinates.latitude, coordinates.longitude)

    fun findApiByBounds(latLngBounds: LatLngBounds): WeatherApi {
        /**
         * Map iteration follows the config list order, so the first source whose overlap reaches
         * its own threshold wins, even if a later one overlaps more.
         */
        getApisBySource().forEach { (source, api) ->
            val ratio = latLngBounds.intersectionRatio(source.boundingBox)
            Timber.d("Intersection ratio: $ratio")
            if(ratio >= source.intersectionThreshold) {
                Timber.d("Intersection yielded %s", source.baseUrl)
                return api
            }
        }
        /**
         * With no match, the first configured source is the default. An empty list makes first()
         * throw NoSuchElementException.
         */
        Timber.d("Intersection yielded %s", getApisBySource().toList().first().first.baseUrl)
        return getApisBySource().toList().first().second
    }

    /**
     * Uses the same ordered scan and default as findApiByBounds, but returns the source itself.
     */
    fun findSourceByBounds(latLngBounds: LatLngBounds): Model.ApiSource {
        getApisBySource().forEach { (source, _) ->
            val ratio = latLngBounds.intersectionRatio(source.boundingBox)
            Timber.d("Intersection ratio: $ratio")
            if(ratio >= source.intersectionThreshold) {
                Timber.d("Intersection yielded %s", source.baseUrl)
                return source
            }
        }
        Timber.d("Intersection yielded %s", getApisBySource().toList().first().first.baseUrl)
        return getApisBySource().toList().first().first
    }

    fun findSourceByLocation(latLng: LatLng) : Model.ApiSource {
        // Takes the first source whose box contains the point, else the first source.
        getApisBySource().forEach { (source, _) ->
            if(source.boundingBox.containsLatLng(latLng)) {
                return source
            }
        }
        return getApisBySource().toList().first().first
    }

    /**
     * Calculates the ratio between these bounds and the given bounding box
     * @return the intersection area relative to the area of these bounds
     */
    fun LatLngBounds.intersectionRatio(latLngBounds: Model.BoundingBox): Double {
        // Degrees are scaled by 100 and rounded, so the ratio is only exact to 0.01 degree.
        // Latitude south is given as Rect's top, so height() comes out as north minus south and is
        // positive.
        val viewRect = Rect(
                Math.round(southwest.longitude * 100).toInt(),
                Math.round(southwest.latitude * 100).toInt(),
                Math.round(northeast.longitude * 100).toInt(),
                Math.round(northeast.latitude * 100).toInt()
        )
        // This must be read before viewRect.intersect(boxRect), which shrinks viewRect in place to
        // the overlap.
        val viewArea = viewRect.width() * viewRect.height()

        val boxRect = Rect(
                Math.round(latLngBounds.west * 100).toInt(),
                Math.round(latLngBounds.south * 100).toInt(),
                Math.round(latLngBounds.east * 100).toInt(),
                Math.round(latLngBounds.north * 100).toInt()
        )

        // If the rects do not overlap, Rect.intersect returns false and leaves viewRect unchanged,
        // and the result below is 0.0.
        val intersects = viewRect.intersect(boxRect)
        // This shrinks boxRect to the same overlap, so overlapArea is the shared area. For example,
        // view 0..10 by 0..10 (area 100) and box 5..20 gives an overlap of 50 and a ratio of 0.5.
        boxRect.intersect(viewRect)
        val overlapArea = boxRect.width() * boxRect.height()

        return if (intersects) {
            val ratio = overlapArea / viewArea.toDouble()
            // The ratio is capped at 1.0.
            if(ratio > 1) 1.0 else ratio
        } else 0.0
    }

    /**
     * Picks the API whose source best covers the visible region, then requests tiles for it.
     */
    fun fetchTiles(mapView: GoogleMap): Single<Pair<ArrayList<Model.Tile>, Model.BoundingBox>> {
        val api = findApiByBounds(mapView.projection.visibleRegion.latLngBounds)
        // The zoom is floored, capped at 8 and raised by one, so 5.7 requests 6 and 12 requests 9.
        return api.tiles(Model.ZoomLevelWithLatLngBounds(Math.min(Math.floor(mapView.cameraPosition.zoom.toDouble()).toInt(), 8) + 1, mapView.projection.visibleRegion.latLngBounds))
                .flatMap {
                    // parseTiles decodes every image in memory. Wrapping OutOfMemoryError in
                    // Single.error hands it to the subscriber as an error signal instead of
                    // letting it escape from flatMap.
                    try {
                        Single.just(parseTiles(it))
                    } catch (e: OutOfMemoryError) {
                        Single.error<Pair<ArrayList<Model.Tile>, Model.BoundingBox>>(e)
                    }
                }
    }

    fun loadApiSources(): List<Model.ApiSource> {
        // The fetch is asynchronous and its listener only logs, so values fetched here take effect
        // only for later reads.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val updated: Boolean? = task.result
                Timber.d("Firebase Remote Config ${if(updated!!) "updated" else "not updated"}")
            } else {
                Timber.d("Firebase Remote Config task failed")
            }
        }

        // Reads whatever value is active right now. Before any fetch has been activated, that is
        // the value from the defaults set in initialize.
        val apiSourceListJson = firebaseRemoteConfig.getString("api_sources")
        return GsonBuilder().create().fromJson<List<Model.ApiSource>>(apiSourceListJson, ApiSourceListType().type)
    }

    fun getApisBySource(): Map<Model.ApiSource, WeatherApi> {
        // associate keeps the list order, which the find methods rely on. Each call builds a new
        // WeatherApi for every source.
        return loadApiSources().associate { it to WeatherApi.fromSource(it) }
    }

    fun fetchTimeseries(coordinates: LatLng): Single<Model.Timeseries> {
        return buienalarmApi.timeseries(coordinates.latitude, coordinates.longitude)
    }

    fun fetchTemperature(coordinates: LatLng): Single<Model.Temperature> =
            buienalarmApi.temperature(coordinates.latitude, coordinates.longitude)

    /**
     * fetch from VISIBLE REGION source
     */
    fun fetchTimeseriesForBounds(coordinates: LatLng, mapView: GoogleMap): Single<Model.Timeseries>? {
        with(mapView.projection.visibleRegion.latLngBounds) {
            // A visible region collapsed to one point is rejected, because a zero-area view would
            // leave intersectionRatio dividing by zero.
            if(northeast.latitude == southwest.latitude && northeast.longitude == southwest.longitude) {
                throw IllegalArgumentException("Empty bounds")
            }
        }
        // find based on visibleRegion region
        val source = findSourceByBounds(mapView.projection.visibleRegion.latLngBounds)
        // The zoom is rounded up and raised by one without a cap, so 5.2 requests 7. The source
        // comes from a separate load, so if no map key equals it the result is null.
        return getApisBySource()[source]?.timeseriesForZoomLevel(coordinates.latitude, coordinates.longitude, zoomLevel = Model.ZoomLevelWithLatLngBounds((Math.ceil(mapView.cameraPosition.zoom.toDouble()) + 1).toInt(), mapView.projection.visibleRegion.latLngBounds))
    }

    fun fetchLocalTimeseries(coordinates: LatLng): Single<Model.Timeseries>? {
        // The source is chosen by whether it contains the point, not by the visible map, and the
        // result is null if the later lookup finds no equal key.
        val source = findSourceByLocation(coordinates)
        return getApisBySource()[source]?.localTimeseries(coordinates.latitude, coordinates.longitude)
    }

    fun fetchWeather(coordinates: LatLng): Single<Triple<Model.WeatherHourly, ArrayList<Model.WeatherHourly>, ArrayList<Model.WeatherDaily>>> {
        val weather = buienalarmApi.weather(coordinates.latitude, coordinates.longitude)
        // The Triple holds the current entry, the next 24 hourly entries and the daily list.
        return weather.map { weatherData ->
            prepareWeatherData(weatherData)
        }
    }

    fun initialize() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Remote values are fetched from the server at most once per 21600 seconds. The defaults
        // come from the bundled XML resource.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(21600)
                .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        Timber.d("JaldaviaAPI initialized")
    }

    fun prepareWeatherData(weatherData: Model.Weather): Triple<Model.WeatherHourly, ArrayList<Model.WeatherHourly>, ArrayList<Model.WeatherDaily>> {
        // Uses the device clock. A timestamp exactly at now is excluded, and one exactly 24 hours
        // ahead is included.
        val now = Calendar.getInstance()
        val nowMillis = now.timeInMillis
        val dayAheadMillis = now.timeInMillis + TimeUnit.DAYS.toMillis(1)

        // The window runs from now to 24 hours later. Timestamps are in seconds
        // and are compared in milliseconds.
        val afterNow: List<Model.WeatherHourly> = weatherData.hourlyData.filter { TimeUnit.SECONDS.toMillis(it.timestamp) > nowMillis }
        val next24Hours: List<Model.WeatherHourly> = afterNow.filter { TimeUnit.SECONDS.toMillis(it.timestamp) <= dayAheadMillis }

        // Each kept hour gets an end one hour later, for example 7200 gives 10800. The objects are
        // changed in place, so weatherData.hourlyData sees the change too.
        next24Hours.forEach { w: Model.WeatherHourly ->
            w.timestampTo = w.timestamp + TimeUnit.HOURS.toSeconds(1)
        }

        val upcomingData = ArrayList<Model.WeatherHourly>(next24Hours)
        // The first hourly entry is shown even if it lies in the past. An empty hourly list throws
        // IndexOutOfBoundsException here.
        val weatherDisplay = weatherData.hourlyData[0]
        val dailyData = weatherData.dailyData

        return Triple(weatherDisplay, upcomingData, dailyData)
    }

    /**
     * If no newline is found, x stays 0 and the header string is empty.
     */
    private fun parseTiles(body: ResponseBody): Pair<ArrayList<Model.Tile>, Model.BoundingBox> {
        val tiles = ArrayList<Model.Tile>()
        try {
            // the JSON header ends at the first newline, the images follow it
            val response = body.bytes()
            val len = response.size
            var x = 0
            var i = 0
            while (i < len) {
                if (response[i].toInt() == 10) {
                    x = i
                    break
                }
                i++
            }

            // parse json part
            val gson = Gson()
            val json = gson.fromJson<Model.Tiles>(String(response.copyOfRange(0, x), Charset.forName("UTF-8")), Model.Tiles::class.java)
                    ?: throw Exception("No tile data available")

            // parse image parts
            x++
            for ((idx, layer) in json.layers.withIndex()) {
                // Images are packed back to back in layer order. With a newline at 100 and sizes
                // 500 and 300, the images start at 101 and 601.
                if(idx > 0) {
                    x += json.layers[idx - 1].imageSize
                }
                val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
                val bitmapImage = BitmapFactory.decodeByteArray(response, x, layer.imageSize, options)
                val tileImage = BitmapDescriptorFactory.fromBitmap(bitmapImage)
                // Layer timestamps are in seconds and Date expects milliseconds.
                tiles.add(Model.Tile(tileImage, Date(layer.timestamp * 1000)))
            }

            // A box whose west edge is exactly -360 has 180 added to both its west and east edges.
            // North and south are kept.
            val boundingBox = if (json.boundingbox.west == -360.0) {
                Model.BoundingBox(
                        json.boundingbox.north,
                        json.boundingbox.west + 180,
                        json.boundingbox.east + 180,
                        json.boundingbox.south
                )
            } else {
                json.boundingbox
            }

            val boundingBoxFixed = if(boundingBox.east == 180.0) {//an east edge of exactly 180 is moved just below it
                Model.BoundingBox(
                        north = boundingBox.north,
                        west = boundingBox.west,
                        east = 179.999,
                        south = boundingBox.south
                )
            } else boundingBox

            return Pair(tiles, boundingBoxFixed)
        } catch (e: IOException) {
            e.printStackTrace()
            tiles.clear()
            throw e
        }

    }

    /**
     * The holder object is initialized on first access, so the instance is created only when
     * getInstance is first called.
     */
    private object SingletonHolder {
        internal val INSTANCE = ApiManager()
    }

    companion object {
        private val sharedInstance by lazy { SingletonHolder.INSTANCE }

        @JvmStatic
        fun getInstance(): ApiManager = sharedInstance
    }
}

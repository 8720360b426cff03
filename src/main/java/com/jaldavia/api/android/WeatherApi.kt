/*
 * Wraps a Retrofit interface whose GET calls return RxJava Singles parsed by Gson. Instances come
 * only from the companion: create uses an enum's base URL and fromSource a source's base URL, both
 * through forBaseUrl. The bounded calls turn a zoom level's lat/lng bounds into north, west, east
 * and south query values.
 */
package com.jaldavia.api.android

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Forecast, radar and subscription calls against one base URL: the default API or one of the api_sources.
 */
class WeatherApi private constructor(private val service: Service) {

    /**
     * The default API, by the system property that points it elsewhere and the given base URL.
     */
    enum class BuienalarmDefApis(private val property: String, private val defaultUrl: String) {
        BUIENALARM("jaldavia.api.url", "https://api.forecast-data.example/v1/");

        /**
         * Read at each access, so setting the system property before create redirects the instance
         * that create builds.
         */
        val baseUrl: String get() = System.getProperty(property, defaultUrl)
    }

    /**
     * Retrofit implements this at runtime; each Single sends its request when subscribed, and
     * again on every new subscription.
     */
    private interface Service {
        @GET("subscription")
        fun subscription(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<Model.Subscription>

        @GET("tiles")
        fun tiles(@Query("zoom") zoom: Int, @Query("north") north: Double, @Query("west") west: Double,
                  @Query("east") east: Double, @Query("south") south: Double): Single<ResponseBody>

        @GET("timeseries")
        fun timeseries(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<Model.Timeseries>

        @GET("temperature")
        fun temperature(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<Model.Temperature>

        @GET("timeseries/bounds")
        fun timeseriesForBounds(@Query("lat") lat: Double, @Query("lon") lon: Double, @Query("zoom") zoom: Int,
                                @Query("north") north: Double, @Query("west") west: Double,
                                @Query("east") east: Double, @Query("south") south: Double): Single<Model.Timeseries>

        @GET("timeseries/local")
        fun localTimeseries(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<Model.Timeseries>

        @GET("weather")
        fun weather(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<Model.Weather>
    }

    fun fetchSubscriptionFor(lat: Double, lon: Double): Single<Model.Subscription> = service.subscription(lat, lon)

    fun tiles(z: Model.ZoomLevelWithLatLngBounds): Single<ResponseBody> = with(z.bounds) {
        // North and south come from the northeast and southwest latitudes, east and west from
        // their longitudes: bounds from 51.0,3.0 to 53.5,7.2 send north 53.5, west 3.0, east 7.2
        // and south 51.0.
        service.tiles(z.zoomLevel, northeast.latitude, southwest.longitude, northeast.longitude, southwest.latitude)
    }

    fun timeseries(lat: Double, lon: Double): Single<Model.Timeseries> = service.timeseries(lat, lon)

    fun temperature(lat: Double, lon: Double): Single<Model.Temperature> = service.temperature(lat, lon)

    fun timeseriesForZoomLevel(lat: Double, lon: Double, zoomLevel: Model.ZoomLevelWithLatLngBounds): Single<Model.Timeseries> =
            with(zoomLevel.bounds) {
                // Same mapping as tiles, with the point's lat and lon sent as well.
                service.timeseriesForBounds(lat, lon, zoomLevel.zoomLevel, northeast.latitude, southwest.longitude,
                        northeast.longitude, southwest.latitude)
            }

    fun localTimeseries(lat: Double, lon: Double): Single<Model.Timeseries> = service.localTimeseries(lat, lon)

    fun weather(lat: Double, lon: Double): Single<Model.Weather> = service.weather(lat, lon)

    companion object {
        fun create(api: BuienalarmDefApis): WeatherApi = forBaseUrl(api.baseUrl)

        /**
         * An api_sources base URL keeps its path; the system property jaldavia.sources.url replaces its scheme and host.
         */
        fun fromSource(source: Model.ApiSource): WeatherApi =
                forBaseUrl(System.getProperty("jaldavia.sources.url")?.let { source.baseUrl.replaceFirst(Regex("^\\w+://[^/]+/"), it) }
                        ?: source.baseUrl)

        private fun forBaseUrl(baseUrl: String): WeatherApi = WeatherApi(Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Service::class.java))
    }
}

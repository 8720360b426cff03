/*
 * Data classes that model map tile layers, precipitation timeseries, temperatures, source
 * subscriptions and weather forecasts, with SerializedName keys for Gson, plus small geometry and
 * classification helpers. BoundingBox converts to and from Google Maps LatLngBounds and tests
 * containment on integer rectangles scaled by 1000. Weather unwraps its hourly and daily lists
 * from DataHolder wrappers. Daily and hourly entries derive a 0 to 3 category through the shared
 * precipitationCategory function.
 */
package com.jaldavia.api.android

import android.graphics.Rect
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

object Model {

    data class BoundingBox (
            @SerializedName("north")
            val north: Double,

            @SerializedName("west")
        val west: Double,

            @SerializedName("east")
        val east: Double,

            @SerializedName("south")
        val south: Double,

            @SerializedName("zoomlevel")
        private val zoomLevel: Int = -1
    ) {

        /**
         * The box is built from its south-west and north-east corners; if west is greater than
         * east, LatLngBounds treats the box as crossing the 180th meridian, and a south greater
         * than north makes the LatLngBounds constructor throw.
         */
        fun containsLatLng(latLng: LatLng): Boolean =
                LatLngBounds(LatLng(south, west), LatLng(north, east)).contains(latLng)

        /**
         * Degrees are multiplied by 1000 and truncated to Int, so containment is only exact to
         * 0.001 degree: west 13.4567 becomes 13456 and west 13.4569 also becomes 13456, so the two
         * boxes compare equal on that edge. Rect.contains is true when the other rectangle lies
         * inside or on the edges, and false when this rectangle is empty (left >= right or top >=
         * bottom).
         */
        fun containsBoundingBox(otherBoundingBox: BoundingBox): Boolean {
            // Rect expects top < bottom, so the southern edge is used as top
            val rect = Rect((west * 1000).toInt(), (south * 1000).toInt(), (east * 1000).toInt(), (north * 1000).toInt())
            // Truncation goes toward zero, so negative coordinates round upward: -0.0015 becomes
            // -1, not -2.
            val otherRect = Rect((otherBoundingBox.west * 1000).toInt(), (otherBoundingBox.south * 1000).toInt(), (otherBoundingBox.east * 1000).toInt(), (otherBoundingBox.north * 1000).toInt())

            // Even a fully enclosed box fails when its zoom level differs, so a box made at zoom 5
            // never contains one made at zoom 6.
            return rect.contains(otherRect) && zoomLevel == otherBoundingBox.zoomLevel
        }

        companion object {

            /**
             * Maps the corners onto the constructor order north, west, east, south: north-east
             * latitude is north, south-west longitude is west.
             */
            fun fromLatLngBounds(latLngBounds: LatLngBounds, zoomLevel: Int): BoundingBox =
                    BoundingBox(
                            latLngBounds.northeast.latitude,
                            latLngBounds.southwest.longitude,
                            latLngBounds.northeast.longitude,
                            latLngBounds.southwest.latitude,
                            zoomLevel)
        }
    }

    /**
     * boundingBox has no SerializedName, so Gson reads it under its field name "boundingBox".
     */
    data class Layer (
            @SerializedName("url")
            private val url: String,

            private var boundingBox: BoundingBox,

            @SerializedName("timestamp")
        val timestamp: Long,

            @SerializedName("imagesize")
        val imageSize: Int
    )

    data class Tiles (
            @SerializedName("layers")
        val layers: List<Layer>,

            @SerializedName("boundingbox")
        val boundingbox: BoundingBox
    )

    data class Timeseries (
            @SerializedName("data")
        val series: List<Datapoint>,

            @SerializedName("summary")
        private val summary: TimeseriesSummary
    ) {

        /**
         * Timestamps are in seconds and are multiplied by 1000 for Date, so 60 gives one minute
         * after the epoch.
         */
        val firstDate: Date
            get() {
                // An empty series throws an index exception on series[0]; the catch turns that
                // into the current time instead of failing.
                return try {
                    Date(series[0].timestamp * 1000)
                } catch (e: Exception) {
                    Date()
                }
            }

    }

    data class TimeseriesSummary (
            @SerializedName("available")
        private val status: Boolean
    )

    data class Datapoint (
            @SerializedName("precipitationrate")
        val precipitationRate: Float,

            @SerializedName("precipitationtype")
        private val precipitationType: String,

            @SerializedName("timestamp")
        val timestamp: Long
    )

    data class Temperature (
            @SerializedName("Name")
        private val name: String,

            @SerializedName("Validdt")
        private val dateString: String,

            @SerializedName("TTTT")
        val temperature: Double
    )

    data class Subscription (
            @SerializedName("available")
        private val available: Boolean,

            @SerializedName("sources")
        private val _sources: Map<String, String>,

            @SerializedName("latitude")
        private val latitude: Double,

            @SerializedName("longitude")
        private val longitude: Double
    ) {
        // With DEBUG set, every source gets the ".debug" suffix
        val resolvedSources: Map<String, String>
            get() {
                return if (DEBUG) {
                    // A new map is built on each access, keeping the keys and changing only the
                    // values, so "src" becomes "src.debug".
                    _sources.mapValues { element ->
                        "${element.value}.debug"
                    }
                } else {
                    _sources
                }
            }

        private val DEBUG = true
    }

    data class ApiSource (
        val boundingBox: BoundingBox,
        val baseUrl: String,
        val isZoomable: Boolean,
        val intersectionThreshold: Double = 0.0
    )

    /**
     *  Dataholder objects
     */
    data class DataHolder<T> (
            @SerializedName("data")
        val data: ArrayList<T>
    )

    /**
     *  Weather
     */
    fun precipitationCategory(precipitation: Double): Int {
        /**
         * Each bound is exclusive for its own category and inclusive for the next: 0.05 gives 0,
         * 0.1 and 0.5 give 1, 2.4 gives 2, 2.5 gives 3. Negative values give 0, and NaN fails
         * every comparison and gives 3.
         */
        return when {
            precipitation < 0.1 -> 0
            precipitation < 1.0 -> 1
            precipitation < 2.5 -> 2
            else -> 3
        }
    }

    data class Weather (
            @SerializedName("currently")
        private val currently: WeatherCurrently,

            @SerializedName("hourly")
        private val hourlyDataHolder: DataHolder<WeatherHourly>,

            @SerializedName("daily")
        private val dailyDataHolder: DataHolder<WeatherDaily>
    ) : Serializable {
        /**
         * Both getters return the holder's own list rather than a copy, so changes made through
         * them alter this Weather.
         */
        val dailyData: ArrayList<WeatherDaily> get() = dailyDataHolder.data
        val hourlyData: ArrayList<WeatherHourly> get() = hourlyDataHolder.data
    }

    data class WeatherCurrently (
            @SerializedName("temperature")
        private val temperature: Double,

            @SerializedName("cloudCover")
        private val cloudCover: Double,

            @SerializedName("windSpeed")
        private val windSpeed: Double,

            @SerializedName("windSpeedBeaufort")
        private val windSpeedBeaufort: Int,

            @SerializedName("windBearing")
        private val windBearing: Double,

            @SerializedName("precip")
        private val precipitation: Double,

            @SerializedName("sunRise")
        private val sunrise: Long,

            @SerializedName("sunSet")
        private val sunset: Long,

            @SerializedName("precipType")
        private val precipType: String
    ) : Serializable

    data class WeatherDaily (
            @SerializedName("timestamp")
        val timestamp: Long,

            @SerializedName("temperature")
        private val temperature: Double,

            @SerializedName("temperatureLow")
        val temperatureLow: Double,

            @SerializedName("temperatureHigh")
        val temperatureHigh: Double,

            @SerializedName("cloudCover")
        private val cloudCover: Double,

            @SerializedName("windSpeed")
        val windSpeed: Double,

            @SerializedName("windSpeedBeaufort")
        val windSpeedBeaufort: Int,

            @SerializedName("windBearing")
        val windBearing: Double,

            @SerializedName("precip")
        val precipitation: Double ,

            @SerializedName("precipSolid")
        val precipitationSolid: Double,

            @SerializedName("precipProb")
        private val precipitationProbability: Double,

            @SerializedName("summaryText")
        val summaryText: String,

            @SerializedName("summaryShort")
        private val summaryShort: String,

            @SerializedName("icon")
        private val icon: String,

            @SerializedName("iconExtended")
        val iconExtended: String,

            @SerializedName("precipType")
        val precipType: String
    ) : Serializable {
        /**
         * Liquid and solid amounts are summed before classifying: 0.6 plus 0.5 gives 1.1 and
         * category 2, even though each part alone would give 1.
         */
        val precipitationCategory: Int get() = precipitationCategory(precipitation + precipitationSolid)
    }

    /**
     * timestampTo has no SerializedName, so Gson looks for the key "timestampTo"; being a var, it
     * can also be set after parsing.
     */
    data class WeatherHourly (
            @SerializedName("timestamp")
        val timestamp: Long,

            var timestampTo: Long,

            @SerializedName("temperature")
        val temperature: Double,

            @SerializedName("cloudCover")
        private val cloudCover: Double,

            @SerializedName("windSpeed")
        val windSpeed: Double,

            @SerializedName("windSpeedBeaufort")
        val windSpeedBeaufort: Int,

            @SerializedName("windBearing")
        val windBearing: Double,

            @SerializedName("precip")
        private val precip: Double,

            @SerializedName("precipSolid")
        private val precipSolid: Double,

            @SerializedName("icon")
        private val icon: String,

            @SerializedName("iconExtended")
        val iconExtended: String,

            @SerializedName("precipType")
        val precipType: String
    ) : Serializable {
        /**
         * Only precip is used here and precipSolid is ignored, so for the same amounts an hourly
         * entry can get a lower category than a daily entry, which adds both.
         */
        val precipitationCategory: Int get() = precipitationCategory(precip)
    }

    /**
     * Helper class and Data class
     */
    data class ZoomLevelWithLatLngBounds (val zoomLevel: Int, val bounds: LatLngBounds)

    data class Tile (
            val bitmapDescriptor: BitmapDescriptor,
            val timestamp: Date
    )
}

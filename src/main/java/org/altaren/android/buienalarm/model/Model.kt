/*
 * Holds the Gson-mapped banner setup: a BannerConfiguration carries store, content and publisher
 * settings plus a list of AdUnit entries, and each AdUnit turns its size strings into Google
 * Mobile Ads AdSize objects when read.
 */
package org.altaren.android.buienalarm.model

import com.google.android.gms.ads.AdSize
import com.google.gson.annotations.SerializedName

object Model {
    data class BannerConfiguration(
        @SerializedName("banner_types") val bannerTypes: List<String>,
        @SerializedName("store_url") val storeUrl: String,
        @SerializedName("content_url_base") val contentUrlBase: String,
        @SerializedName("publisher_id") val publisherId: String,
        @SerializedName("profile_id") val profileId: Int,
        @SerializedName("ad_units") val adUnits: List<AdUnit>
    )

    data class AdUnit(
        @SerializedName("position") val position: String,
        @SerializedName("ad_unit_id") val adUnitId: String,
        @SerializedName("sizes") val sizes: List<String>
    ) {
        /**
         * Recomputed on every read and keeps the list order; known names map to AdSize constants,
         * and anything else must be "<width>x<height>".
         */
        val adSizes: List<AdSize>
            get() = sizes.map { s -> when (s) {
                "BANNER" -> AdSize.BANNER
                "FLUID" -> AdSize.FLUID
                "LARGE_BANNER" -> AdSize.LARGE_BANNER
                "LEADERBOARD" -> AdSize.LEADERBOARD
                "MEDIUM_RECTANGLE" -> AdSize.MEDIUM_RECTANGLE
                "FULL_BANNER" -> AdSize.FULL_BANNER
                "WIDE_SKYSCRAPER" -> AdSize.WIDE_SKYSCRAPER
                else -> {
                    // Custom size given as "<width>x<height>"
                    val list = s.split("x")
                    // For example "320x50" gives AdSize(320, 50); a string with no "x" or with
                    // non-numeric parts throws.
                    AdSize(list[0].toInt(), list[1].toInt())
                }
            } }
    }
}

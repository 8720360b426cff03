/*
 * Holds a south-west and north-east Coordinate pair, parsed from JSON keys "sw" and "ne",
 * convertible into map bounds.
 */
package com.jaldavia.api.android

import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.annotations.SerializedName

data class Corners(@field:SerializedName("sw") val sw: Coordinate, @field:SerializedName("ne") val ne: Coordinate) {
    fun toLatLngBounds(): LatLngBounds = LatLngBounds(sw.toLatLng(), ne.toLatLng())
}

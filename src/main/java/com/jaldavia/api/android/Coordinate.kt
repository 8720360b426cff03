/*
 * Gson-mapped latitude and longitude pair that converts to a Maps LatLng.
 */
package com.jaldavia.api.android

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class Coordinate(@SerializedName("lat") val lat: Double, @SerializedName("lng") val lng: Double) {
    fun toLatLng(): LatLng = LatLng(lat, lng)
}

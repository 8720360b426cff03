package com.jaldavia.api.android

import com.google.android.gms.maps.model.LatLngBounds
import u9.c_2

/**
 * Southwest comes before northeast, the order in which LatLngBounds takes its corners.
 */
data class Corners(@field:c_2("sw") val sw: Coordinate, @field:c_2("ne") val ne: Coordinate) {
    fun toLatLngBounds(): LatLngBounds = LatLngBounds(sw.toLatLng(), ne.toLatLng())
}

package com.jaldavia.android.places

import places.PlaceHit
import u9.c_2

class PlacesModel {
    /**
     * The annotation gives each field's JSON name, so hitCount is read from "nbHits".
     */
    data class Places(@c_2("hits") val hits: List<PlaceHit>,
                      @c_2("nbHits") val hitCount: Int,
                      @c_2("query") val query: String)
}

/*
 * Gson maps a places search response with its hits, hit count (JSON "nbHits") and query.
 */
package com.jaldavia.android.places

import places.PlaceHit
import com.google.gson.annotations.SerializedName

class PlacesModel {
    data class Places(@SerializedName("hits") val hits: List<PlaceHit>,
                      @SerializedName("nbHits") val hitCount: Int,
                      @SerializedName("query") val query: String)
}

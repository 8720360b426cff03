package places

import com.google.gson.annotations.SerializedName

/**
 * One place of a place search answer (PlacesModel.Places.hits).
 */
data class PlaceHit(@SerializedName("name") val name: String,
                    @SerializedName("administrative") val administrativeArea: String?,
                    @SerializedName("country") val country: String?,
                    @SerializedName("country_code") val countryCode: String?,
                    @SerializedName("lat") val latitude: Double,
                    @SerializedName("lng") val longitude: Double)

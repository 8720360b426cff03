package places

import com.google.gson.annotations.SerializedName

/**
 * One place found by the place search: its name, where it lies and its coordinates.
 */
data class PlaceHit(@SerializedName("name") val name: String,
                    @SerializedName("city") val city: String?,
                    @SerializedName("administrative") val administrativeArea: String?,
                    @SerializedName("country") val country: String?,
                    @SerializedName("country_code") val countryCode: String?,
                    @SerializedName("lat") val latitude: Double,
                    @SerializedName("lng") val longitude: Double)

package geolocation

import app.consent.util.Logger
import com.selmemex.mobilesdk.model.Geolocation
import consent.api.ConsentApiClient

/**
 * Looks up the device's country and region; null when the lookup fails.
 */
class GeolocationService(private val client: ConsentApiClient) {
    suspend fun fetch(): Geolocation? = try {
        val response = client.getGeolocationService().fetchGeolocation()
        if (response.isSuccessful) response.body() else null
    } catch (e: Exception) {
        Logger.error(this, "Geolocation lookup failed: ${e.localizedMessage}")
        null
    }
}

/*
 * Fetches a Geolocation from the host root; the leading slash drops any base-URL path.
 */
package consent.api

import com.selmemex.mobilesdk.model.Geolocation
import retrofit2.Response
import retrofit2.http.GET

interface GeolocationService {
    @GET("/")
    suspend fun fetchGeolocation(): Response<Geolocation>
}

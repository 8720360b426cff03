/*
 * Retrofit GET of gdpr-mobile-provider.json, resolved against the base URL and decoded into a
 * Configuration.
 */
package consent.api

import com.selmemex.mobilesdk.model.configuration.Configuration
import retrofit2.Response
import retrofit2.http.GET

interface ConfigurationService {
    @GET("gdpr-mobile-provider.json")
    suspend fun fetchConfiguration(): Response<Configuration>
}

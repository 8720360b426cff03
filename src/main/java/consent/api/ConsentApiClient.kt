/*
 * Builds one Retrofit instance in the constructor and exposes the five service interfaces created
 * from it through getters. All services share the same OkHttp client, JSON converter and base URL,
 * so each relative path resolves against that URL.
 */
package consent.api

import retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class ConsentApiClient(baseUrl: String, timeout: Long? = null) {
    private val vendorsService: VendorsService
    private val logsService: LogsService
    private val configurationService: ConfigurationService
    private val geolocationService: GeolocationService
    private val languageService: LanguageService

    init {
        // A null timeout falls back to 10 seconds for connect, read and write alike; for example,
        // timeout = 5 gives 5 seconds for each.
        val client = OkHttpClient().newBuilder()
            .connectTimeout(timeout ?: 10, TimeUnit.SECONDS)
            .readTimeout(timeout ?: 10, TimeUnit.SECONDS)
            .writeTimeout(timeout ?: 10, TimeUnit.SECONDS)
            .build()

        val contentType = MediaType.get("application/json")
        // Unknown JSON keys are skipped instead of failing decoding, so server fields absent from
        // the model classes do not break parsing.
        val json = Json {
            ignoreUnknownKeys = true
        }

        // Retrofit rejects a base URL whose path does not end in a slash, so the constructor
        // throws for such input.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(json.asConverterFactory(contentType))
            .baseUrl(baseUrl)
            .client(client)
            .build()

        vendorsService = retrofit.create(VendorsService::class.java)
        logsService = retrofit.create(LogsService::class.java)
        configurationService = retrofit.create(ConfigurationService::class.java)
        geolocationService = retrofit.create(GeolocationService::class.java)
        languageService = retrofit.create(LanguageService::class.java)
    }

    fun getConfigurationService(): ConfigurationService {
        return configurationService
    }

    fun getLanguageService(): LanguageService {
        return languageService
    }

    fun getVendorsService(): VendorsService {
        return vendorsService
    }

    fun getLogsService(): LogsService {
        return logsService
    }

    fun getGeolocationService(): GeolocationService {
        return geolocationService
    }
}

package consent

import app.consent.util.Logger
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent.api.ConsentApiClient
import consent2.ConfigurationStorage
import consent2.ConsentPreferences

/**
 * The configuration repository: fetched from the server and stored, else the stored copy, else the
 * app's fallback configuration.
 */
class ConfigurationStorageHolder internal constructor(
    private val client: ConsentApiClient,
    private val preferences: ConsentPreferences?,
    private val storage: ConfigurationStorage,
    private val privacyConfig: LRPrivacyManagerConfig
) {
    var configuration: Configuration? = null
        private set

    /**
     * True only when the server answered with a configuration for the app id. Otherwise the stored
     * or fallback configuration is taken.
     */
    suspend fun fetch(): Boolean {
        val fetched = try {
            val response = client.getConfigurationService().fetchConfiguration()
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            Logger.error(this, "Configuration fetch failed: ${e.localizedMessage}")
            null
        }
        if (fetched != null) {
            val stored = storage.getConfiguration()
            if (stored != null && stored.configurationVersion != fetched.configurationVersion) {
                preferences?.setConfigurationUpdated(true)
            }
            storage.storeConfiguration(fetched)
            configuration = fetched
            return true
        }
        configuration = storage.getConfiguration() ?: configuration ?: privacyConfig.fallbackConfiguration
        return false
    }
}

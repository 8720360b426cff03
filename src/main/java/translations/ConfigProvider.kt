/*
 * Base for checking a configuration's translations for a chosen language.
 */
package translations

import com.selmemex.mobilesdk.model.configuration.Configuration

abstract class ConfigProvider {
    abstract suspend fun checkTranslations(configuration: Configuration?, selectedLanguage: String): Boolean
}

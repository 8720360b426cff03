/*
 * Loads consent vendor lists per language and resolves language-specific localization and topics
 * from a configuration. checkTranslations runs on the IO dispatcher and does two things in
 * parallel: it loads stored fallback lists for each supported locale, and it fetches the selected
 * language online. It then stores the online result in the shared vendorLists map. For "en", these
 * methods neither load nor fetch a list. The companion helpers read a field named after the
 * language by reflection, and fall back to the English value when that lookup throws.
 */
package translations

import android.annotation.SuppressLint

import app.consent.util.Logger

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.LangTopic

import consent.api.ConsentApiClient

import consent2.VendorListLoader

import java.lang.reflect.Field
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class TranslationsProvider(
    private val retrofitClient: ConsentApiClient,
    private val vendorListStorage: VendorListLoader?
) : ConfigProvider() {

    /**
     * Fallback keys are the lowercased first two characters of each supported locale. The online
     * entry is keyed by selectedLanguage exactly as passed. Entries may hold null.
     */
    val vendorLists: MutableMap<String, VendorList?> = mutableMapOf()

    override suspend fun checkTranslations(configuration: Configuration?, selectedLanguage: String): Boolean
    {
        return withContext(Dispatchers.IO) {
            try {
                // coroutineScope waits for both children. Its value is the online list from the
                // last await, since the fallback loader returns Unit. If either child throws, the
                // scope fails and the catch below returns false.
                val selectedLanguageList = coroutineScope {
                    val localFallbackTranslations = async { loadFallbackTranslations(configuration) }
                    val localstorageTranslations = async { fetchOnlineTranslations(selectedLanguage) }

                    localFallbackTranslations.await()
                    localstorageTranslations.await()
                }

                // For "en" this returns true without storing anything. For any other language, a
                // null online result returns false even if a stored fallback exists. For example,
                // "de" with a failed request returns false, while vendorLists["de"] may still hold
                // the stored list.
                if (selectedLanguage != "en") {
                    if (selectedLanguageList == null) {
                        return@withContext false
                    } else {
                        // This runs after the fallback loader has finished, so for a matching key
                        // such as "de" the online list replaces the stored one.
                        vendorLists[selectedLanguage] = selectedLanguageList
                    }
                }
            } catch (ex: Exception) {
                Logger.error(this, "Error occurred while getting translations. $ex")
                return@withContext false
            }

            return@withContext true
        }
    }

    private suspend fun loadFallbackTranslations(configuration: Configuration?) {
        Logger.debug(this, "Loading fallback translations...")

        configuration?.supportedLocales?.forEach {
            // For example, "pt-BR" becomes "pt", and "EN" becomes "en" and is then skipped.
            val language = if (it.length > 2) it.substring(0, 2).lowercase(Locale.getDefault()) else it.lowercase(Locale.getDefault())
            if (language != "en") {
                // With no storage loader, vl is null and a null entry is still recorded for the
                // language.
                val vl = vendorListStorage?.loadVendorList("purposes-${language}.json")
                vl?.parseVendorList()
                vendorLists[language] = vl
            }
        }

        Logger.debug(this, "Loading fallback translations finished.")
    }

    private suspend fun fetchOnlineTranslations(selectedLanguage: String): VendorList? {
        if (selectedLanguage == "en") return null

        Logger.info(this, "Fetching selected language translations...")

        try {
            // "de-DE" becomes "de". Unlike the fallback keys, the code is not lowercased here.
            val language = if (selectedLanguage.length > 2) selectedLanguage.substring(0, 2) else selectedLanguage
            val response = retrofitClient.getLanguageService().fetchPurposes(language)
            Logger.debug(this, "Localization: $response")

            if (response.isSuccessful)
            {
                val vl = response.body() as VendorList?
                vl?.parseVendorList()
                return vl
            }

            // A non-successful response falls through to return null.
            Logger.error(this, "Fetching selected language error. " + response.message())
        } catch (ex: Exception) {
            Logger.error(this, "Fetching selected language error. $ex")
        }

        return null
    }

    companion object {
        @SuppressLint("DefaultLocale")
        fun getLocalization(selectedLanguage: String, configuration: Configuration?) : LangLocalization?
        {
            // The result is null when the configuration or its localization is null. Any
            // reflection or cast failure, such as "de-DE" having no matching field, yields the
            // English localization instead.
            var langlocalization: LangLocalization? = null

            try {
                if (configuration != null) {
                    if (configuration.localization != null) {
                        // The localization object holds one field per language code
                        val field: Field = configuration.localization!!.javaClass.getDeclaredField(selectedLanguage)
                        // Kotlin property backing fields are private, so access must be enabled
                        // before reading.
                        field.setAccessible(true)
                        langlocalization = field.get(configuration.localization!!) as LangLocalization?
                    }
                } else {
                    Logger.warning(this, "Localization not available.")
                }
            } catch (ex: Exception) {
                Logger.warning(this, "Localization not available. " + ex.localizedMessage)
                langlocalization = configuration?.localization?.en
            }

            return langlocalization
        }

        @SuppressLint("DefaultLocale")
        fun getTopics(selectedLanguage: String, configuration: Configuration?) : List<LangTopic>?
        {
            // The rules match getLocalization: null when the configuration or topics is null, and
            // the English topics when the lookup throws.
            var langFilters: List<LangTopic>? = null

            try {
                if (configuration != null) {
                    if (configuration.topics != null) {
                        // The topics object holds one field per language code
                        val field: Field = configuration.topics!!.javaClass.getDeclaredField(selectedLanguage)
                        field.setAccessible(true)
                        langFilters = field.get(configuration.topics!!) as List<LangTopic>?
                    }
                } else {
                    Logger.warning(this, "Topics not available.")
                }
            } catch (ex: Exception) {
                Logger.warning(this, "Topics not available. " + ex.localizedMessage)
                langFilters = configuration?.topics?.en
            }

            return langFilters
        }
    }
}

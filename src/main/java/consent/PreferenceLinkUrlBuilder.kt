package consent

import com.selmemex.mobilesdk.model.configuration.PreferenceLink

/**
 * The address of the user's preferences on the preference-link server.
 */
internal object PreferenceLinkUrlBuilder {
    fun build(appId: String, preferenceLink: PreferenceLink): String =
        System.getProperty("plsdk.baseUrl", "https://preference-link.example/") +
            "preferences?appId=" + appId + "&field=" + preferenceLink.identifyingField.orEmpty()
}

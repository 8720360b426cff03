package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig

/**
 * LRPrivacyManagerConfig: Class containing the configuration object to use the PrivacyManager.
 *
 * @param appId The Application ID.
 * @param fallbackConfiguration Configuration used as a fallback.
 */
data class LRPrivacyManagerConfig(
    val appId: String,
    val fallbackConfiguration: Configuration,
    var plConfiguration: LRPreferenceLinkConfig? = null,
)

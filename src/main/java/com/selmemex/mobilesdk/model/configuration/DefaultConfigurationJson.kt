/*
 * Sets a kotlinx.serialization Json builder to skip unknown keys rather than throw an error.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.json.JsonBuilder

internal object DefaultConfigurationJson: ((JsonBuilder) -> Unit)  {
    override fun invoke(json: JsonBuilder) {
        json.ignoreUnknownKeys = true
    }
}

/*
 * Sets a Json builder so that keys with no matching property are ignored when decoding.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.json.JsonBuilder

internal object ParseFileJson: ((JsonBuilder) -> Unit)  {
    override fun invoke(json: JsonBuilder) {
        json.ignoreUnknownKeys = true
    }
}

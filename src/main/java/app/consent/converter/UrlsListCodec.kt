/*
 * Converts a nullable list of nullable Urls entries to and from JSON text. Null entries round-trip
 * as JSON null, and a null string decodes to null.
 */
package app.consent.converter

import com.selmemex.mobilesdk.model.Urls
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class UrlsListCodec {
    fun encode(list: List<Urls?>?): String? {
        return Json { ignoreUnknownKeys = true }.encodeToString<List<Urls?>?>(list)
    }

    fun decode(value: String?): List<Urls?>? {
        return value?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString<List<Urls?>?>(it)
        }
    }
}

/*
 * Converts a map of string keys to Translation values to and from a JSON object. decode returns a
 * MutableMap, or null for a null string, and skips keys that Translation does not declare.
 */
package app.consent.converter

import com.selmemex.mobilesdk.model.Translation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TranslationMapCodec {
    fun encode(map: Map<String, Translation>?): String? {
        return Json { ignoreUnknownKeys = true }.encodeToString<Map<String, Translation>?>(map)
    }

    fun decode(value: String?): MutableMap<String, Translation>? {
        return value?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString<MutableMap<String, Translation>?>(it)
        }
    }
}

/*
 * Converts a list of strings to and from a JSON array, so listOf("a") encodes as ["a"]. decode
 * returns null for a null string and throws on malformed text.
 */
package app.consent.converter

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class StringListCodec {
    fun encode(list: List<String>?): String? {
        return Json { ignoreUnknownKeys = true }.encodeToString<List<String>?>(list)
    }

    fun decode(value: String?): List<String>? {
        return value?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString<List<String>?>(it)
        }
    }
}

/*
 * Converts a list of integers to and from a JSON array, so [1, 2] encodes as "[1,2]". A null
 * string decodes to null without parsing.
 */
package app.consent.converter

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IntegerListCodec {
    fun encode(list: List<Int>?): String? {
        return Json { ignoreUnknownKeys = true }.encodeToString<List<Int>?>(list)
    }

    fun decode(value: String?): List<Int>? {
        return value?.let {
            val json = Json { ignoreUnknownKeys = true }
            json.decodeFromString<List<Int>?>(it)
        }
    }
}

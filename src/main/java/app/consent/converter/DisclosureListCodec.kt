/*
 * Converts a nullable list of nullable Disclosure items to and from JSON text. A null list encodes
 * as the JSON literal null, while decode returns null for a null string.
 */
package app.consent.converter

import com.selmemex.mobilesdk.model.Disclosure
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DisclosureListCodec {

    fun encode(list: List<Disclosure?>?): String? {
        return Json { ignoreUnknownKeys = true }.encodeToString<List<Disclosure?>?>(list)
    }

    fun decode(value: String?): List<Disclosure?>? {
        return value?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString<List<Disclosure?>?>(it)
        }
    }
}

/*
 * Converts a TCStringDataRequest to and from JSON text, with null passing through both ways.
 * Unlike the list codecs, encode returns null rather than the text null, and decode reads into a
 * non-null type, so it needs a JSON object.
 */
package app.consent.converter

import com.selmemex.mobilesdk.model.TCStringDataRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TCStringDataRequestCodec {
    fun decode(json: String?): TCStringDataRequest? {
        return json?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString<TCStringDataRequest>(it)
        }
    }

    fun encode(value: TCStringDataRequest?): String? {
        return value?.let { it ->
            Json { ignoreUnknownKeys = true }.encodeToString<TCStringDataRequest>(it)
        }
    }
}

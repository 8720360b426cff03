/*
 * Converts a DataRetention to and from JSON text with kotlinx.serialization. decode passes a null
 * string through as null and skips JSON keys the model does not declare.
 */
package app.consent.converter

import com.selmemex.mobilesdk.model.DataRetention
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DataRetentionCodec {

    fun decode(value: String?): DataRetention? {
        return value?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString<DataRetention?>(value)
        }
    }

    fun encode(dataRetention: DataRetention): String {
        return Json { ignoreUnknownKeys = true }.encodeToString<DataRetention>(dataRetention)
    }
}

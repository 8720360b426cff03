/*
 * Wraps a plain string, unchanged, as a kotlinx JSON string primitive.
 */
package encoding

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

object FieldEncoder {
    fun encode(value: String): JsonElement = JsonPrimitive(value)
}

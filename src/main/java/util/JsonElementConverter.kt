/*
 * Converts kotlinx JSON trees into plain Kotlin values, recursing through objects and arrays.
 */
package util

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Unwraps JSON into plain values: strings, numbers, booleans, lists and maps.
 */
class JsonElementConverter {
    fun toObjectMap(map: Map<String, JsonElement>): Map<String, Any> =
        map.mapNotNull { (key, value) -> toObject(value)?.let { key to it } }.toMap()

    /**
     * Unquoted primitives try boolean, then whole number, then double; e.g. 3 becomes a Long, 3.5
     * a Double, and a quoted "3" stays a String.
     */
    private fun toObject(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonPrimitive -> if (element.isString) element.content
            else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
        is JsonObject -> toObjectMap(element)
        is JsonArray -> element.mapNotNull { toObject(it) }
    }
}

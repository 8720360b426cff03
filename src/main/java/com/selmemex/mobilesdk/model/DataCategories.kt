/*
 * A serializable data category with base name and description texts plus a per-language
 * translation map; getTranslated builds a localized copy, and toString prints the id and texts but
 * leaves out the map.
 */
package com.selmemex.mobilesdk.model

import org.apache.commons.lang3.builder.ToStringBuilder
import kotlinx.serialization.Serializable

@Serializable
data class DataCategories(
    val id: Int? = null,
    val name: String? = null,
    val description: String? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {
    // English texts are the base ones; other languages come from languageMap, falling back to empty text.
    fun getTranslated(language: String): DataCategories {
        // Only the exact code "en" returns this object; for example, "EN" still goes through the
        // map lookup.
        if (language != "en") {
            // The copy keeps the same languageMap reference, so later edits to that map show in
            // both objects.
            return DataCategories(
                id = id,
                name = languageMap?.get(language)?.name ?: "",
                description = languageMap?.get(language)?.description ?: "",
                languageMap = languageMap
            )
        }
        return this
    }

    override fun toString(): String {
        return ToStringBuilder(this)
            .append("id", id)
            .append("name", name)
            .append("description", description)
            .toString()
    }
}

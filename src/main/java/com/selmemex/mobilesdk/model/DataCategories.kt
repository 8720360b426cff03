package com.selmemex.mobilesdk.model

import ce.f_2
import kotlinx.serialization.Serializable

@Serializable
data class DataCategories(
    val id: Int? = null,
    val name: String? = null,
    val description: String? = null,
    var languageMap: Map<String?, Translation?>? = null
) {
    // English texts are the base ones; other languages come from languageMap, falling back to empty text.
    fun getTranslated(language: String): DataCategories {
        // An unknown language yields empty name and description, not the English text.
        if (language != "en") {
            return DataCategories(
                id = id,
                name = languageMap?.get(language)?.name ?: "",
                description = languageMap?.get(language)?.description ?: "",
                languageMap = languageMap
            )
        }
        // English returns this same instance.
        return this
    }

    /**
     * Only id, name and description are printed; languageMap is omitted.
     */
    override fun toString(): String {
        return f_2(this)
            .b("id", id)
            .b("name", name)
            .b("description", description)
            .toString()
    }
}

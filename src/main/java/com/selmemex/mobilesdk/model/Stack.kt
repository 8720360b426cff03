package com.selmemex.mobilesdk.model

import ce.b_2
import ce.d_2
import ce.f_2
import kotlinx.serialization.Serializable

@Serializable
data class Stack(
    var id: Int,
    var purposes: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var name: String? = null,
    var description: String? = null,
    var languageMap: Map<String?, Translation?>? = null
) {
    /**
     * No-arg form: id 0, empty lists and strings, and no translations.
     */
    constructor() : this(0, emptyList(), emptyList(), "", "", null)

    override fun equals(other: Any?): Boolean = when (other) {
        null -> false
        !is Stack -> false
        else -> b_2().e(id, other.id).g(
            purposes,
            other.purposes
        ).g(specialFeatures, other.specialFeatures).g(name, other.name).g(
            description,
            other.description
        ).g(languageMap, other.languageMap).v()
    }

    override fun hashCode(): Int = d_2().e(id).g(purposes).g(specialFeatures).g(name).g(
        description
    ).g(languageMap).t()

    override fun toString(): String = f_2(this).a("id", id).b("purposes", purposes)
        .b("specialFeatures", specialFeatures).b("name", name).b("description", description)
        .b("languageMap", languageMap).toString()

    /**
     * "en" returns this same instance. Other codes copy the stack with purposes and
     * specialFeatures unchanged. Name and description come from the translation, or "" when none
     * exists. languageMap is kept for later lookups.
     */
    fun getTranslated(language: String) = when {
        language == "en" -> this
        else -> Stack(
            id,
            purposes,
            specialFeatures,
            languageMap?.get(language)?.name ?: "",
            languageMap?.get(language)?.description ?: "",
            languageMap
        )
    }
}

/*
 * Holds a stack record made of purpose and special-feature id lists plus a name and description,
 * with per-language text kept in languageMap. Equality, hashing and the text form all read the
 * same six fields, and getTranslated builds a display copy for a given language.
 */
package com.selmemex.mobilesdk.model

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder
import kotlinx.serialization.Serializable

@Serializable
data class Stack(
    var id: Int,
    var purposes: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var name: String? = null,
    var description: String? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {
    /**
     * Builds an empty stack with id 0, empty id lists, an empty name and description, and no
     * translations.
     */
    constructor() : this(0, emptyList(), emptyList(), "", "", null)

    override fun equals(other: Any?): Boolean = when (other) {
        null -> false
        !is Stack -> false
        else -> EqualsBuilder().append(id, other.id).append(
            purposes,
            other.purposes
        ).append(specialFeatures, other.specialFeatures).append(name, other.name).append(
            description,
            other.description
        ).append(languageMap, other.languageMap).isEquals
    }

    /**
     * Uses the same six fields as equals, so equal stacks hash alike, and the lists count by their
     * contents.
     */
    override fun hashCode(): Int = HashCodeBuilder().append(id).append(purposes).append(specialFeatures).append(name).append(
        description
    ).append(languageMap).toHashCode()

    override fun toString(): String = ToStringBuilder(this).append("id", id).append("purposes", purposes)
        .append("specialFeatures", specialFeatures).append("name", name).append("description", description)
        .append("languageMap", languageMap).toString()

    /**
     * For "en" the same instance comes back. Otherwise a new stack keeps the id, both id lists and
     * languageMap, and takes its name and description from that language's entry, falling back to
     * empty strings when the entry is missing.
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

/*
 * Holds one special purpose with per-language text in languageMap, builds a display copy for a
 * requested language, and maps some ids to drawable icons through the companion. Equality, hashing
 * and the text form all read the same five fields, so instances that match field by field compare
 * equal and hash alike.
 */
package com.selmemex.mobilesdk.model

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder
import com.selmemex.mobilesdk.R
import java.util.ArrayList
import kotlinx.serialization.Serializable

@Serializable
data class SpecialPurpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {
    /**
     * Adds " *" only when the entry is not custom: id 3 named "Ads" gives "Ads *", while id 25
     * gives "Ads"; a null name prints as "null".
     */
    val formattedName: String get() = "$name${if (isCustom) "" else " *"}"
    val isCustom: Boolean get() = id > 24

    override fun equals(other: Any?): Boolean = when (other) {
        null -> false
        !is SpecialPurpose -> false
        else -> EqualsBuilder().append(id, other.id).append(
            name,
            other.name
        ).append(description, other.description).append(illustrations, other.illustrations).append(
            languageMap,
            other.languageMap
        ).isEquals
    }

    override fun hashCode(): Int = HashCodeBuilder().append(id).append(name).append(description).append(illustrations).append(
        languageMap
    ).toHashCode()

    override fun toString(): String = ToStringBuilder(this).append("id", id).append("name", name)
        .append("description", description).append("illustrations", illustrations)
        .append("languageMap", languageMap).toString()

    /**
     * For "en" this returns the same instance. Any other code gives a new copy whose text comes
     * from that language's entry, with empty strings and an empty list when the map or the entry
     * is missing. The id and languageMap carry over unchanged.
     */
    fun getTranslated(language: String) = when {
        language == "en" -> this
        else -> SpecialPurpose(
            id,
            languageMap?.get(language)?.name ?: "",
            languageMap?.get(language)?.description ?: "",
            languageMap?.get(language)?.illustrations ?: ArrayList<String>(),
            languageMap
        )
    }

    companion object Icons {
        private val icons: Map<Int, Int> = mapOf(
            1 to R.drawable.ic_26,
            2 to R.drawable.ic_27,
            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,
            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73
        )

        /**
         * Ids without an entry, such as 3 or 24, return 0 instead of a drawable id.
         */
        fun getIconById(id: Int): Int = icons[id] ?: 0
    }
}

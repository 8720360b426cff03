/*
 * Models a special feature record in the same shape as Purpose: it is serializable, keeps
 * per-language text in languageMap, returns a translated copy from getTranslated, derives a
 * display name from id, and has a companion that maps ids to drawable resources. Equality, hashing
 * and string output are built from all five constructor fields.
 */
package com.selmemex.mobilesdk.model

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder
import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
data class SpecialFeature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {

    /**
     * Ids above 12 count as custom, and formattedName depends on this.
     */
    val isCustom: Boolean
        get() = id > 12

    /**
     * Languages other than "en" get a new instance filled from languageMap, with empty strings and
     * an empty list when the entry is absent. The languageMap reference is shared, and "en"
     * returns this.
     */
    fun getTranslated(language: String): SpecialFeature {
        if (language != "en") {
            return SpecialFeature(
                id,
                languageMap?.get(language)?.name ?: "",
                languageMap?.get(language)?.description ?: "",
                languageMap?.get(language)?.illustrations ?: arrayListOf(),
                languageMap,

            )
        }
        return this
    }

    /**
     * Adds " *" for ids of 12 or less, so id 2 gives the name plus " *" and id 25 gives the bare
     * name.
     */
    val formattedName: String
        get() = "${name}${if (!isCustom) " *" else ""}"

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is SpecialFeature) {
            return false
        }
        return EqualsBuilder().append(id, other.id).append(name, other.name).append(description, other.description)
            .append(illustrations, other.illustrations).append(languageMap, other.languageMap).isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder().append(id).append(name).append(description).append(illustrations).append(languageMap).toHashCode()
    }

    override fun toString(): String {
        return ToStringBuilder(this).append("id", id).append("name", name).append("description", description)
            .append("illustrations", illustrations).append("languageMap", languageMap).toString()
    }

    companion object Icons {
        private val icons = mapOf(
            1 to R.drawable.ic_23,
            2 to R.drawable.ic_24,

            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,

            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73,
            )

        /**
         * Ids outside the map, such as 3, give 0.
         */
        fun getIconById(id: Int): Int {
            return icons[id] ?: 0
        }
    }
}

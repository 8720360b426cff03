/*
 * Holds a serializable feature record with optional per-language translations and a static table
 * from feature ids to drawable resource ids. Equality, hashing and string output all run through
 * Apache Commons Lang builders over the same five constructor properties, so they stay consistent.
 * Callers derive a localized copy with getTranslated and a display label with formattedName. That
 * label marks non-custom ids with an asterisk.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

import com.selmemex.mobilesdk.R

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
data class Feature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {
    companion object Icons {
        private val icons = mapOf(
            1 to R.drawable.ic_28,
            2 to R.drawable.ic_29,
            3 to R.drawable.ic_30,
            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,
            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73
        )

        /**
         * Ids missing from the table, such as 4 or 13, give 0 instead of a resource id.
         */
        fun getIconById(id: Int): Int {
            return icons[id] ?: 0
        }
    }


    /**
     * After the identity shortcut, any Feature with equal values for all five properties is equal,
     * whatever its subclass or instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true

        if (other !is Feature) return false

        return EqualsBuilder()
            .append(id, other.id)
            .append(name, other.name)
            .append(description, other.description)
            .append(illustrations, other.illustrations)
            .append(languageMap, other.languageMap)
            .isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(id)
            .append(name)
            .append(description)
            .append(illustrations)
            .append(languageMap)
            .toHashCode()
    }

    override fun toString(): String {
        return ToStringBuilder(this)
            .append("id", id)
            .append("name", name)
            .append("description", description)
            .append("illustrations", illustrations)
            .append("languageMap", languageMap)
            .toString()

    }


    /**
     * Only ids above 12 count as custom: 12 gives false and 13 gives true.
     */
    val isCustom: Boolean
        get() = id > 12

    /**
     * For any language except "en", this builds a new Feature from that language's Translation. A
     * missing map or entry gives "" for the name and description and an empty list for
     * illustrations. The languageMap is carried over, so a later call can translate again. "en"
     * returns this same instance.
     */
    fun getTranslated(language: String): Feature {
        return if (language != "en") {
            Feature(
                id,
                languageMap?.get(language)?.name ?: "",
                languageMap?.get(language)?.description ?: "",
                languageMap?.get(language)?.illustrations ?: ArrayList(),
                languageMap
            )
        } else this
    }

    /**
     * With name "Wifi", id 3 gives "Wifi *" and id 25 gives "Wifi", while a null name renders as
     * "null".
     */
    val formattedName: String
        get() {
            return "$name${if (!isCustom) " *" else ""}"
        }
}

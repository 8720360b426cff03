/*
 * Models a purpose record that is serialized with kotlinx.serialization and carries per-language
 * text in languageMap. getTranslated yields a copy whose name, description and illustrations come
 * from that map. formattedName and getIdForTCString derive a display name and a number from id,
 * and the companion maps ids to drawable resources. Equality, hashing and string output are built
 * by hand from all five constructor fields.
 */
package com.selmemex.mobilesdk.model

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder
import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
data class Purpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {

    /**
     * Any language but "en" builds a new Purpose from languageMap. A missing map or entry gives
     * empty strings and an empty list rather than null, and the copy shares the same languageMap
     * object. For "en" the receiver itself is returned.
     */
    fun getTranslated(language: String): Purpose {
        if (language != "en") {
            return Purpose(
                id,
                languageMap?.get(language)?.name ?: "",
                languageMap?.get(language)?.description ?: "",
                languageMap?.get(language)?.illustrations ?: arrayListOf(),
                languageMap
            )
        }
        return this
    }

    /**
     * The asterisk is added for ids up to 24, and a null name prints as the text null.
     */
    val formattedName: String
        get() = "${name}${if (!isCustom) " *" else ""}"

    val isCustom: Boolean
        get() = id > 24

    /**
     * Ids above 24 are shifted down by 24, so 27 gives 3 while 5 stays 5.
     */
    fun getIdForTCString(): Int {
        return if (id > 24) id - 24 else id
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Purpose) {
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
            1 to R.drawable.ic_16,
            2 to R.drawable.ic_17,
            3 to R.drawable.ic_18,
            4 to R.drawable.ic_19,
            5 to R.drawable.ic_20,
            6 to R.drawable.ic_21,
            7 to R.drawable.ic_22,
            8 to R.drawable.ic_23,
            9 to R.drawable.ic_24,
            10 to R.drawable.ic_25,
            11 to R.drawable.ic_78,

            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,
            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73,
            31 to R.drawable.ic_79
        )

        /**
         * Ids with no entry, such as 12, yield 0.
         */
        fun getIconById(id: Int) = icons[id] ?: 0
    }
}

package com.selmemex.mobilesdk.model

import ce.b_2
import ce.d_2
import ce.f_2
import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
data class SpecialFeature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: Map<String, Translation>? = null
) {

    /**
     * Ids above 12 count as custom; Purpose uses 24 as its threshold instead.
     */
    fun isCustom(): Boolean {
        return id > 12
    }

    /**
     * For any language but "en", reads from languageMap, with empty strings and an empty list when
     * the entry is absent; "en" returns this instance.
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
     * Appends " *" only to standard features, id 12 or less.
     */
    fun getFormattedName(): String {
        return "${name}${if (!isCustom()) " *" else ""}"
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is SpecialFeature) {
            return false
        }
        return b_2().e(id, other.id).g(name, other.name).g(description, other.description)
            .g(illustrations, other.illustrations).g(languageMap, other.languageMap).v()
    }

    override fun hashCode(): Int {
        return d_2().e(id).g(name).g(description).g(illustrations).g(languageMap).t()
    }

    override fun toString(): String {
        return f_2(this).a("id", id).b("name", name).b("description", description)
            .b("illustrations", illustrations).b("languageMap", languageMap).toString()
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
         * Returns 0 for ids with no drawable, such as 3 through 24.
         */
        fun getIconById(id: Int): Int {
            return icons[id] ?: 0
        }
    }
}

package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

import com.selmemex.mobilesdk.R

import ce.b_2
import ce.d_2
import ce.f_2

@Serializable
data class Feature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: Map<String?, Translation?>? = null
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
         * Unlisted ids return 0, which callers must treat as no icon.
         */
        fun getIconById(id: Int): Int {
            return icons[id] ?: 0
        }
    }


    /**
     * Compares the same five fields that hashCode combines, so equal features always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true

        if (other !is Feature) return false

        return b_2()
            .e(id, other.id)
            .g(name, other.name)
            .g(description, other.description)
            .g(illustrations, other.illustrations)
            .g(languageMap, other.languageMap)
            .v()
    }

    override fun hashCode(): Int {
        return d_2()
            .e(id)
            .g(name)
            .g(description)
            .g(illustrations)
            .g(languageMap)
            .t()
    }

    override fun toString(): String {
        return f_2(this)
            .a("id", id)
            .b("name", name)
            .b("description", description)
            .b("illustrations", illustrations)
            .b("languageMap", languageMap)
            .toString()

    }


    /**
     * Ids above 12 are custom.
     */
    val isCustom: Boolean
        get() = id > 12

    /**
     * Any language other than "en" is copied from its translation; a missing one yields an empty
     * name, description and list, not null.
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
     * Standard ids up to 12 get an asterisk: id 3 named "Ads" shows "Ads *", id 25 shows "Ads".
     */
    val formattedName: String
        get() {
            return "$name${if (!isCustom) " *" else ""}"
        }
}

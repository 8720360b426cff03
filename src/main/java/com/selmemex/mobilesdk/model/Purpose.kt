package com.selmemex.mobilesdk.model

import ce.b_2
import ce.d_2
import ce.f_2
import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
data class Purpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: Map<String, Translation>? = null
) {

    /**
     * For any language but "en", builds a copy from that language's entry. A missing entry gives
     * empty strings and an empty list instead of nulls. languageMap is carried over so the copy
     * can be translated again.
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
     * Standard purposes (id 24 or less) get a trailing " *"; custom ones do not.
     */
    fun getFormattedName(): String {
        return "${name}${if (!isCustom()) " *" else ""}"
    }

    fun isCustom(): Boolean {
        return id > 24
    }

    /**
     * Custom ids are shifted down by 24, so 25 becomes 1 and 31 becomes 7; standard ids pass
     * through unchanged.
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
         * Returns 0 when no drawable is mapped, as for ids 12 to 24.
         */
        fun getIconById(id: Int) = icons[id] ?: 0
    }
}

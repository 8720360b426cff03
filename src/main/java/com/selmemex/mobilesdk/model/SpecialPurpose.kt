package com.selmemex.mobilesdk.model

import ce.b_2
import ce.d_2
import ce.f_2
import com.selmemex.mobilesdk.R
import java.util.ArrayList
import kotlinx.serialization.Serializable

@Serializable
data class SpecialPurpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val illustrations: List<String>? = null,
    var languageMap: Map<String?, Translation?>? = null
) {
    /**
     * Entries with id 24 or lower get " *" appended, so id 1 named "Ads" gives "Ads *". A null
     * name prints as "null".
     */
    val formattedName: String get() = "$name${if (isCustom) "" else " *"}"
    val isCustom: Boolean get() = id > 24

    override fun equals(other: Any?): Boolean = when (other) {
        null -> false
        !is SpecialPurpose -> false
        else -> b_2().e(id, other.id).g(
            name,
            other.name
        ).g(description, other.description).g(illustrations, other.illustrations).g(
            languageMap,
            other.languageMap
        ).v()
    }

    override fun hashCode(): Int = d_2().e(id).g(name).g(description).g(illustrations).g(
        languageMap
    ).t()

    override fun toString(): String = f_2(this).a("id", id).b("name", name)
        .b("description", description).b("illustrations", illustrations)
        .b("languageMap", languageMap).toString()

    /**
     * "en" returns this same instance. Any other code builds a copy where a missing translation
     * gives empty text and an empty list, never null. languageMap is carried over so the copy can
     * be translated again.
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
         * Ids with no mapped icon return 0.
         */
        fun getIconById(id: Int): Int = icons[id] ?: 0
    }
}

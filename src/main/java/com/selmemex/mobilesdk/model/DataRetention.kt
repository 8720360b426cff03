/*
 * Retention settings made of a standard retention value plus per-purpose and per-special-purpose
 * integer maps, serializable through both kotlinx.serialization and java.io.Serializable.
 */
package com.selmemex.mobilesdk.model

import org.apache.commons.lang3.builder.ToStringBuilder
import kotlinx.serialization.Serializable
import java.util.HashMap

@Serializable
data class DataRetention(
    val stdRetention: Int? = null,
    val purposes: HashMap<String, Int>? = null,
    val specialPurposes: HashMap<String, Int>? = null
) : java.io.Serializable {
    override fun toString(): String {
        return ToStringBuilder(this)
            .append("stdRetention", stdRetention)
            .append("purposes", purposes)
            .append("specialPurposes", specialPurposes)
            .toString()
    }
}

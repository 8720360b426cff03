package com.selmemex.mobilesdk.model

import ce.f_2
import kotlinx.serialization.Serializable
import java.util.HashMap

/**
 * Serializable by both kotlinx and Java; the HashMap field types are themselves Java-serializable.
 */
@Serializable
data class DataRetention(
    val stdRetention: Int? = null,
    val purposes: HashMap<String, Int>? = null,
    val specialPurposes: HashMap<String, Int>? = null
) : java.io.Serializable {
    override fun toString(): String {
        return f_2(this)
            .b("stdRetention", stdRetention)
            .b("purposes", purposes)
            .b("specialPurposes", specialPurposes)
            .toString()
    }
}

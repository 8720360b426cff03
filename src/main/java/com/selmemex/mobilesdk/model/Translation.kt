/*
 * Serializable localized text for an item, with equality and hashing built over all three fields
 * through Commons Lang builders.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
data class Translation(val name: String?, val description: String?, val illustrations: List<String>?): java.io.Serializable {

    override fun equals(other: Any?): Boolean {
        // An identity match returns before any field comparison.
        if (other === this) return true
        if (other !is Translation) return false
        // Destructuring reads the other's fields in constructor order, so reordering the
        // properties would compare mismatched fields.
        val (otherName, otherDescription, otherIllustrations) = other
        return EqualsBuilder()
            .append(name, otherName)
            .append(description, otherDescription)
            .append(illustrations, otherIllustrations)
            .isEquals
    }

    /**
     * Hashes the same three fields that equals compares, so equal translations give equal hash
     * codes.
     */
    override fun hashCode(): Int =
        HashCodeBuilder().append(name).append(description).append(illustrations).toHashCode()

    override fun toString(): String =
        ToStringBuilder(this)
            .append("name", name)
            .append("description", description)
            .append("descriptionLegal", illustrations)
            .toString()
}

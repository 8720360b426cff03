/*
 * Stores a serializable country and region pair whose equality and hash depend on both fields.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Geolocation(var country: String, var region: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Geolocation) return false

        if (country != other.country) return false
        if (region != other.region) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash folds in the fields with the common 31-multiplier scheme, country first and
        // then region.
        var result = country.hashCode()
        result = 31 * result + region.hashCode()
        return result
    }

    override fun toString(): String {
        return "Geolocation(country=$country, region=$region)"
    }

}

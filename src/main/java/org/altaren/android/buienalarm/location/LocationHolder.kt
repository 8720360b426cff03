/*
 * Coordinates plus an optional Address; GeocoderTask leaves the address null when a lookup fails.
 */
package org.altaren.android.buienalarm.location

import android.location.Address

data class LocationHolder(
    val latitude: Double,
    val longitude: Double,
    val address: Address?
)

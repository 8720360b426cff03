/*
 * Overwrites the stored dynamic location with a holder's coordinates and, when one is present, its
 * address, then writes it back and returns that same object.
 */
@file:JvmName("StoreDynamicLocationTaskKt")

package org.altaren.android.buienalarm.location

import org.altaren.android.buienalarm.BuienalarmApplication
import org.altaren.android.buienalarm.model.BuienalarmDatabase
import org.altaren.android.buienalarm.model.Location

fun storeDynamicLocation(lh: LocationHolder): Location {
    val dl = BuienalarmDatabase.getInstance(BuienalarmApplication.getContext()).dynamicLocation
    dl.longitude = lh.longitude
    dl.latitude = lh.latitude

    // Without an address the earlier address fields are kept; with one, title is set to the
    // locality, the same as city.
    lh.address?.let {
        dl.administrativeArea = it.adminArea
        dl.countryCode = it.countryCode
        dl.country = it.countryName
        dl.city = it.locality
        dl.title = it.locality
    }

    BuienalarmDatabase.getInstance(BuienalarmApplication.getContext()).putDynamicLocation(dl)
    return dl
}

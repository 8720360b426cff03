package app.consent.util

import consent.ConsentState

/**
 * The set of ConsentState that a list's switches write: 96 purposes, 100 special features, 101
 * vendors. Other lists have no switch; they get a set that is not saved.
 */
object ConsentStore {
    fun getConsentList(type: Int): MutableCollection<Int> = when (type) {
        96 -> ConsentState.purposesAllowed
        100 -> ConsentState.specialFeaturesAllowed
        101 -> ConsentState.vendorsAllowed
        else -> mutableSetOf()
    }
}

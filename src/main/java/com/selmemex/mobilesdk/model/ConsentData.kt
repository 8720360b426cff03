package com.selmemex.mobilesdk.model

import transparency.TransparencyConsents

/**
 * The purposes, special features and vendors the user allowed, by id.
 */
data class ConsentData(
    val specialFeaturesAllowed: MutableSet<Int>?,
    val purposesAllowed: MutableSet<Int>?,
    val purposesLegIntAllowed: MutableSet<Int>?,
    val vendorsAllowed: MutableSet<Int>?,
    val vendorLegIntAllowed: MutableSet<Int>?,
    val publisherTransparencyConsent: TransparencyConsents?
)

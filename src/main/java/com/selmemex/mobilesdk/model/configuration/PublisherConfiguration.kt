/*
 * Holds publisher settings for kotlinx.serialization, with purposes, features and related groups
 * stored as lists of integer ids.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from the input decode as null.
 */
@Serializable
data class PublisherConfiguration(
    val enabled: Boolean? = null,
    val purposes: List<Int>? = null,
    val legIntPurposes: List<Int>? = null,
    val lockedPurposes: List<Int>? = null,
    val specialPurposes: List<Int>? = null,
    val features: List<Int>? = null,
    val name: String? = null,
    val policyUrl: String? = null
)

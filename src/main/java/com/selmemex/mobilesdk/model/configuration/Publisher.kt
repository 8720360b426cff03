/*
 * Holds one publisher's configuration as kotlinx-serializable data: purposes, legIntPurposes,
 * special purposes, features, a name and a policy URL.
 */
package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialPurpose
import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so readers must handle null values, including a null list.
 */
@Serializable
data class Publisher(
    val purposes: List<Purpose>?,
    val legIntPurposes: List<Purpose>?,
    val specialPurposes: List<SpecialPurpose>?,
    val features: List<Feature>?,
    val name: String?,
    val policyUrl: String?
)

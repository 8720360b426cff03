package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Which stacks and purposes the consent screens disclose.
 */
@Serializable
data class Disclosure(
    val hide: Boolean? = null,
    val hideCustomPurposes: Boolean? = null,
    val stacks: List<Int>? = null,
    val stacksAndPurposesOrder: List<StacksAndPurposes>? = null,
    val customStacks: JsonObject? = null
)

/*
 * Carries an identifying value and optional extra key-value data for a preference link.
 */
package com.selmemex.mobilesdk.model.preflink

data class LRPreferenceLinkConfig(
    public var identifyingValue: Any? = null,
    public var additionalData: HashMap<String, Any>? = null
)

package com.selmemex.mobilesdk.model

/**
 * Restriction types of a publisher restriction, as their two-bit values in the TC string.
 */
enum class PubRestrictionType(val value: Int) {
    NOT_ALLOWED(0),
    REQUIRE_CONSENT(1),
    REQUIRE_LI(2),
    UNDEFINED(3)
}

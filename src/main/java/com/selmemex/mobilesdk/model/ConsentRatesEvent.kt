package com.selmemex.mobilesdk.model

/**
 * How much of the offered processing the stored consent allows.
 */
enum class ConsentRatesEvent {
    GDPR_NOT_APPLIED,
    UNKNOWN,
    NO_CONSENT,
    FULL_CONSENT,
    PARTIAL_CONSENT
}

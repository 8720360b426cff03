package com.selmemex.mobilesdk.model

/**
 * Where a consent decision was made; logged with each audit entry.
 */
enum class EventOrigin {
    MANAGER
}

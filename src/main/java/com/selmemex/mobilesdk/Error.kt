package com.selmemex.mobilesdk

/**
 * An error reported by the SDK to its completion handlers and listeners.
 */
class Error(message: String) : Exception(message) {
    override fun toString(): String = message ?: ""
}

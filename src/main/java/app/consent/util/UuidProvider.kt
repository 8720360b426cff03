package app.consent.util

import java.util.UUID

/**
 * Central place for random UUID values.
 */
object UuidProvider {
    /**
     * Return a random UUID as a String.
     */
    fun randomUuid() = UUID.randomUUID().toString()
}

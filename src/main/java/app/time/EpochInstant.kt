package app.time

/**
 * A point in time as milliseconds since the epoch.
 */
class EpochInstant(private val timeMillis: Long) {
    fun getTimeMillis(): Long = timeMillis
}

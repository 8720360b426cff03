package callbacks

/**
 * Receives the result of a TCF removeEventListener command.
 */
interface ListenerCallback {
    fun onResult(success: Boolean)
}

package app.consent.util

/**
 * Whether the SDK's debug log is on; the configuration's logging flag sets it.
 */
object LoggerConfig {
    private var enabled = false

    fun init() {
        enabled = false
    }

    fun reset() = init()

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean = enabled
}

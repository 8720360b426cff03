/*
 * Contract for a session reporter: its source, whether it is enabled, and reporting a session by
 * id.
 */
package session

internal interface SessionProvider {
    val sessionSource: SessionSource
    val isEnabled: Boolean
    fun reportSession(sessionDetails: SessionDetails)

    enum class SessionSource {
        CRASHLYTICS, PERFORMANCE, MATT_SAYS_HI
    }

    data class SessionDetails(val sessionId: String)
}

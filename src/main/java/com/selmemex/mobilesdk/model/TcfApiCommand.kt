/*
 * Pairs each supported TCF API command with the name string it is called by.
 */
package com.selmemex.mobilesdk.model

internal enum class TcfApiCommand(val commandName: String) {
    PING("ping"),
    ADD_EVENT_LISTENER("addEventListener"),
    REMOVE_EVENT_LISTENER("removeEventListener")
}

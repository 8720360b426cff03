/*
 * Routes each `__tcfapi` call by command name to a handler. Ping is answered straight away with
 * the context from `LRPrivacyManagerHelper`. Adding and removing listeners both go to one shared
 * handler. Adds run on an IO coroutine, so a remove sent right after an add may run first.
 */
package com.selmemex.mobilesdk

import androidx.annotation.Keep

import consent.LRPrivacyManagerHelper

import com.selmemex.mobilesdk.model.TcfApiCommand
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.mobilesdk.model.tcfcommands.PingReturnHandler

import app.consent.util.Logger


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance lives for the whole process, so a listener added by one call can be removed by a
 * later call.
 */
private val eventStatusListenerHandler = EventStatusListenerCommandHandler()

// Dispatches a TCF API command; only API version 2 is supported.
@Keep
fun __tcfapi(command: String, apiVersion: Int, callback: Any?, parameter: Any?) {
    if (apiVersion == 2) {
        if (command == TcfApiCommand.PING.commandName) {
            PingReturnHandler().executeCommand(callback, context = LRPrivacyManagerHelper.getContext())
        } else if (command == TcfApiCommand.ADD_EVENT_LISTENER.commandName) {
            // `__tcfapi` returns before the listener is added, and each add creates a new scope
            // that is not kept.
            CoroutineScope(Dispatchers.IO).launch {
                eventStatusListenerHandler.addListener(
                    apiVersion,
                    callback,
                    context = LRPrivacyManagerHelper.getContext()
                )
            }
        } else if (command == TcfApiCommand.REMOVE_EVENT_LISTENER.commandName) {
            eventStatusListenerHandler.removeListener(apiVersion, callback, parameter)
        } else {
            Logger.log("__tcfapi", "__tcfapi Unknown command.")
        }
    } else {
        // Any version other than 2 is only logged, and the callback is never invoked.
        Logger.log("__tcfapi", "__tcfapi Unknown apiVersion.")
    }
}


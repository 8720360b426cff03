/*
 * Sends every call to android.util.Log at the debug, info, warning or error level; the short names
 * and log, logDebug, warning and logError only forward to those four. Nothing here checks
 * LoggerConfig, and a null message is logged as an empty string.
 */
package app.consent.util

import android.util.Log

/**
 * The SDK's one logger. The tag is the calling object's class name.
 */
object Logger {

    /**
     * A String source is used as the tag itself; any other source gives its simple class name.
     */
    private fun tag(source: Any) = if (source is String) source else source.javaClass.simpleName

    fun d(source: Any, message: String?) = debug(source, message)

    fun debug(source: Any, message: String?) {
        Log.d(tag(source), message.orEmpty())
    }

    fun log(source: Any, message: String?) = debug(source, message)

    fun logDebug(source: Any, message: String?) = debug(source, message)

    fun info(source: Any, message: String?) {
        Log.i(tag(source), message.orEmpty())
    }

    fun warn(source: Any, message: String?) {
        Log.w(tag(source), message.orEmpty())
    }

    fun warning(source: Any, message: String?) = warn(source, message)

    fun e(source: Any, message: String?) = error(source, message)

    fun error(source: Any, message: String?) {
        Log.e(tag(source), message.orEmpty())
    }

    fun logError(source: Any, message: String?) = error(source, message)
}

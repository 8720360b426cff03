/*
 * Syncs network time for the application context, and falls back to device time with a warning
 * when an IOException occurs.
 */
package consent

import app.consent.util.Logger
import kotlinx.coroutines.CoroutineScope
import time.TimeUtils
import java.io.IOException

internal suspend fun initTrueTime(
    scope: CoroutineScope
) {
    try {
        val timeUtils = TimeUtils.instance()
        // Requires the helper's application context to be set, since the non-null assertion is
        // outside the caught IOException.
        val applicationContext = LRPrivacyManagerHelper.applicationContext!!
        timeUtils.trueTimeFor(applicationContext).sync()
    } catch (e: IOException) {
        Logger.warn(
            scope,
            "NTP error occurred, device time will be used."
        )
    }
}

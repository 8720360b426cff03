/*
 * When a daily refresh is due, sends analytics events, first waiting 15 seconds if no TC string is
 * stored.
 */
package consent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class DelayedFollowUpCoroutine {
    suspend fun run(scope: CoroutineScope) {
        if (!LRPrivacyManagerHelper.needsDailyRefresh()) return

        if (LRPrivacyManagerHelper.preferencesStore?.tcString.isNullOrEmpty()) delay(15000L)
        // Skips sending if the job is no longer active.
        if (scope.isActive) {
            LRPrivacyManagerHelper.sendAnalyticsEvents()
        }
    }
}

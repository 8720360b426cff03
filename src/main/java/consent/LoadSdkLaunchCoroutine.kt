/*
 * Launches the audit-log check and the delayed follow-up as children of the given scope and passes
 * the follow-up's job to setCmpListener; run returns without waiting for either.
 */
package consent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadSdkLaunchCoroutine {
    suspend fun run(scope: CoroutineScope) {
        scope.launch {
            DatabaseClearCoroutine().run()
        }

        LRPrivacyManagerHelper.setCmpListener(scope.launch {
            DelayedFollowUpCoroutine().run(this)
        })
    }
}

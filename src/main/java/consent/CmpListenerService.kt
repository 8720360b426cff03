/*
 * Starts the consent user interface after a configuration refresh, on the main thread.
 */
package consent

import com.selmemex.mobilesdk.model.configuration.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ConsentChangeCallback

/**
 * Acts on a refreshed configuration: where GDPR applies, the consent wall is shown.
 */
internal object CmpListenerService {
    fun handle(
        callback: ConsentChangeCallback,
        gdprApplies: Boolean?,
        configuration: Configuration?,
        shouldDoSync: Boolean,
        preferences: Map<String, *>?,
        auditId: String?,
        timeDefault: Long?,
        userId: Any?
    ) {
        // Only an explicit false stops here; a null gdprApplies still goes on to show the wall.
        if (gdprApplies == false || configuration == null) return
        // The launch is not awaited, so handle returns before the interface is presented.
        CoroutineScope(Dispatchers.Main).launch {
            with(LRPrivacyManagerHelper) { presentUserInterface(UiPresentedCallback(), shouldDoSync) }
        }
    }
}

package listeners

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.events.LREvent

/**
 * The app's listener for SDK events and errors.
 */
interface ConsentChangeCallback {
    fun eventFired(event: LREvent)
    fun didReceiveError(error: Error)
}

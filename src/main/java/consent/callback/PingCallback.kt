/*
 * Declares a single callback that receives a PingReturn.
 */
package consent.callback

import com.selmemex.mobilesdk.model.tcfcommands.PingReturn

interface PingCallback {
    fun onPingReturn(pingReturn: PingReturn)
}

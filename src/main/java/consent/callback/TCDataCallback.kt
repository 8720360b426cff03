package consent.callback

import com.selmemex.mobilesdk.model.tcfcommands.TCData

interface TCDataCallback {
    /**
     * success is false, with no data, when the stored consent could not be read.
     */
    fun onTcDataUpdated(tcData: TCData?, success: kotlin.Boolean)
}

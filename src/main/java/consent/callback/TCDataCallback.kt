package consent.callback

import com.selmemex.mobilesdk.model.tcfcommands.TCData

interface TCDataCallback {
    /**
     * hasGvlBeenUpdated tells whether the global vendor list changed along with the data.
     */
    fun onTcDataUpdated(tcData: TCData, hasGvlBeenUpdated: kotlin.Boolean)
}

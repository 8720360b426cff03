package consent

import callbacks.CompletionCallback
import callbacks.ListenerCallback
import com.selmemex.mobilesdk.__tcfapi
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.tcfcommands.PingReturn
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import consent.callback.PingCallback
import consent.callback.TCDataCallback
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class TcfApiTest {

    @Test
    fun pingAndEventListenersAnswerFromTheStoredConsent() {
        StandInServer.start(0)
        freshSdk()
        initializeSdk()
        giveConsent()

        // Written by the callback and read through `await`; it stays null until the ping answer
        // arrives.
        var ping: PingReturn? = null
        __tcfapi("ping", 2, object : PingCallback {
            override fun onPingReturn(pingReturn: PingReturn) { ping = pingReturn }
        }, null)
        // `await` hands back the block's value once it is non-null, so the checks below run on the
        // actual answer: GDPR applies, CMP id 3, CMP version 1, API version "2".
        await { ping }.let {
            assertEquals(true, it.gdprApplies)
            assertEquals(3, it.cmpId)
            assertEquals(1, it.cmpVersion)
            assertEquals("2", it.apiVersion)
        }

        // Each listener call appends here, so index 0 is the answer from the stored consent and
        // later entries follow each new choice.
        val updates = mutableListOf<TCData?>()
        __tcfapi("addEventListener", 2, object : TCDataCallback {
            override fun onTcDataUpdated(tcData: TCData?, success: Boolean) { updates.add(tcData) }
        }, null)
        // A listener is answered at once with the current consent, so there is no need to make a
        // choice before this wait.
        val first = await { updates.firstOrNull() }
        // The string the listener reports must be the one the helper stores, and purpose 1 is
        // consented after `giveConsent`.
        assertEquals(LRPrivacyManagerHelper.getTcString(), first.tcString)
        assertEquals(true, first.purpose!!.consents["1"])
        // The app's own string has no out-of-band segments, whatever its vendor consents.
        assertEquals(emptyMap<String, Boolean>(), first.outOfBand!!.allowedVendors)

        // Each later choice tells the listener again.
        LRPrivacyManagerHelper.revokeAll(CompletionCallback { _, _ -> }, 0, EventOrigin.MANAGER)
        // Waits for an update in which purpose 1 is no longer consented, which skips any update
        // still carrying the earlier choice.
        val second = await { updates.lastOrNull()?.takeIf { it.purpose?.consents?.get("1") == false } }
        // The listener keeps the id it was given at registration through every later update.
        assertEquals(first.listenerId, second.listenerId)

        // Collects each removal result in call order.
        val removed = mutableListOf<Boolean>()
        val listener = object : ListenerCallback {
            override fun onResult(success: Boolean) { removed.add(success) }
        }
        __tcfapi("removeEventListener", 2, listener, first.listenerId)
        __tcfapi("removeEventListener", 2, listener, first.listenerId)
        // The same id removed twice gives true then false, because after the first call nothing is
        // registered under it.
        assertEquals(listOf(true, false), removed)
    }
}

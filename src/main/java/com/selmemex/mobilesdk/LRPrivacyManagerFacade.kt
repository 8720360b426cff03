/*
 * Forwards each public call straight to LRPrivacyManagerHelper and returns the result; only
 * presentUserInterface changes threads.
 */
package com.selmemex.mobilesdk

import android.content.Context
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.model.ConsentData
import consent.LRPrivacyManagerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ConsentChangeCallback

/**
 * The SDK's public entry: the app configures it, registers its listener, initializes it and shows
 * the consent wall through these calls.
 */
object LRPrivacyManager {
    fun configure(configuration: LRPrivacyManagerConfig) = LRPrivacyManagerHelper.configure(configuration)

    fun setConsentCallback(callback: ConsentChangeCallback) = LRPrivacyManagerHelper.setConsentCallback(callback)

    fun setLanguageCode(code: String) = LRPrivacyManagerHelper.setLanguageCode(code)

    fun initialize(context: Context, callback: CompletionCallback) = LRPrivacyManagerHelper.initialize(context, callback)

    fun getTcString(): String? = LRPrivacyManagerHelper.getTcString()

    fun getConsentData(): ConsentData? = LRPrivacyManagerHelper.getConsentData()

    /**
     * Returns at once: the helper call runs later on the main dispatcher, in a new scope tied to
     * no lifecycle, and its outcome arrives only through the callback.
     */
    fun presentUserInterface(callback: CompletionCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            with(LRPrivacyManagerHelper) { presentUserInterface(callback, false) }
        }
    }
}

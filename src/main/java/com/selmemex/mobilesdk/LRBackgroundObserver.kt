package com.selmemex.mobilesdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import consent.LRPrivacyManagerHelper

/**
 * Observes app lifecycle events.
 * When app comes to foreground and the SDK is ready, data is updated silently
 * unless consent is enabled.
 */
class LRBackgroundObserver: LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // Runs on every foreground start, but only once the SDK is ready; while consent is enabled
        // no silent update happens.
        if (LRPrivacyManagerHelper.isSdkReady() && !LRPrivacyManagerHelper.isConsentEnabled()) {
                LRPrivacyManagerHelper.updateDataSilently()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        // App in background
    }
}

/*
 * Answers a ping command by gathering CMP state into a PingReturn and passing it to a
 * PingCallback. executeCommand builds a ConsentPreferences and a DatabaseManager, but only when a
 * context is given. It then checks the callback type. On a background coroutine it calls
 * getPingReturn and hands the result to the callback.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import consent.callback.PingCallback
import com.selmemex.mobilesdk.database.DatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.consent.util.Logger
import consent.LRPrivacyManagerHelper
import consent2.ConsentPreferences

class PingReturnHandler {
    private suspend fun getPingReturn(
        databaseManager: DatabaseManager?,
        sharedPreferencesStorage: ConsentPreferences?,
    ): PingReturn {
        // A null storage or any value other than 1 gives false, so this field is never null here.
        val gdprApplies = sharedPreferencesStorage?.gdprApplies == 1
        // cmpLoaded is true only when the status string is exactly LOADED, while cmpStatus keeps
        // the raw string.
        val cmpLoaded = LRPrivacyManagerHelper.getSdkStatus() == "LOADED"
        val cmpStatus = LRPrivacyManagerHelper.getSdkStatus()
        val displayStatus = LRPrivacyManagerHelper.getCmpUiState()
        val apiVersion = "2"

        val cmpVersion = sharedPreferencesStorage?.cmpSdkVersion
        val cmpId = sharedPreferencesStorage?.cmpSdkId
        val gvlVersion: Int? = databaseManager?.getGvlVersion()
        val tcfPolicyVersion = sharedPreferencesStorage?.policyVersion

        return PingReturn(
            gdprApplies = gdprApplies,
            cmpLoaded = cmpLoaded,
            cmpStatus = cmpStatus,
            displayStatus = displayStatus,
            apiVersion = apiVersion,
            cmpVersion = cmpVersion,
            cmpId = cmpId,
            gvlVersion = gvlVersion,
            tcfPolicyVersion = tcfPolicyVersion,
        )
    }

    fun executeCommand(
        callback: Any?,
        context: Context?,
    ) {
        // With a null context both storage and database stay null, so the ping reports null
        // versions and ids.
        val sharedPreferencesStorage =
            context?.let {
                    val storage =
                        PreferenceManager.getDefaultSharedPreferences(
                            it.applicationContext,
                        )
                    val sdkContext = LRPrivacyManagerHelper.getContext()
                    // This store is read through the context LRPrivacyManagerHelper holds, not the
                    // caller's, in private mode (0), and is null when that context is unset.
                    val optedOut =
                        sdkContext?.applicationContext
                            ?.getSharedPreferences("com.selmemex.mobilesdk.preferences", 0)
                    ConsentPreferences(storage, optedOut)
                }
        val dbManager =
            context?.let {
                DatabaseManager(
                    it.applicationContext,
                )
            }

        // A callback that is not a PingCallback is logged and dropped, so no answer is sent.
        val adapter = callback as? PingCallback
        if (adapter == null) {
            Logger.log(this, "__tcfapi: pingReturn unexpected callback type.")
            return
        }

        // Runs on Dispatchers.Default, so executeCommand returns before onPingReturn fires on a
        // background thread.
        CoroutineScope(Dispatchers.Default).launch {
            val pingData = getPingReturn(dbManager, sharedPreferencesStorage)
            adapter.onPingReturn(pingData)
        }
    }
}

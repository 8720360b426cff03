package consent

import android.content.Intent
import callback.CompletionCallback
import callback.PreferenceLinkSyncCallback
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.consent.util.Logger2

object LRPrivacyManagerHelper {


    suspend fun CoroutineScope.presentUserInterface(completionCallback: CompletionCallback, isForceRedirection: Boolean) {
        if (!isSdkReady) {
            completionCallback.onComplete(
                false, com.selmemex.mobilesdk.Error(
                    "Not able to present UI, until SDK is ready."
                )
            )
            return
        }

        if (isConsentEnabled) {
            Logger2.d(
                this, "UI already presented."
            )
            dispatchEvent(LREvent.USERINTERFACE_ALREADY_PRESENTED)
            return
        }

        // Sync failures are logged and swallowed, so the UI still opens after a failed sync.
        try {
            withContext(Dispatchers.IO) {
                // Syncing only runs when redirection is forced and the UI is not suppressed, and
                // it finishes on the IO dispatcher before the UI opens.
                if (isForceRedirection && !isSuppressUserInterface) {
                    syncPreferenceLinkAndWait(object : PreferenceLinkSyncCallback {
                        override fun onSubjectSynced(
                            plSubjectData: PLSubjectData?,
                            plSynchronizationStatus: PLSynchronizationStatus,
                            error: com.selmemex.mobilesdk.Error?
                        ) {
                            // No need to collect any data
                        }
                    })
                }
            }
        } catch (e: Exception) {
            Logger2.e(
                this, "Syncing consent data failed with an error: " + e.localizedMessage
            )
        }

        if (isConsentValid) {
            consentManager?.recreateStorage()
        }

        // The flag is set before the activity starts, so a later call returns early with
        // USERINTERFACE_ALREADY_PRESENTED and does not call completionCallback.
        if (!isConsentEnabled) {
            isConsentEnabled = true

            val intent = Intent(context, ParentHomeScreen::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context!!.startActivity(intent)
        }

        dispatchEvent(LREvent.CMP_UI_SHOWN)
        completionCallback.onComplete(true, null)
    }

    suspend fun revokeAll(
        completionCallback: CompletionCallback,
        vendorListId: Int?,
        origin: EventOrigin
    ) {
        // Revokes run in order: preference link, primary, secondary. An exception skips the
        // remaining revokes, keeps the earlier ones and reports false.
        try {
            withContext(Dispatchers.Default) {
                plSyncHelper?.revokeConsent()
                consentManager?.revokeConsent(
                    vendorListId, origin
                )
                secondaryConsentManager?.revokeConsent(
                    vendorListId, origin
                )
            }
            completionCallback.onComplete(true, null)
        } catch (ex: Exception) {
            completionCallback.onComplete(
                false, com.selmemex.mobilesdk.Error(
                    "Not able to revoke consent, error occurred " + ex.localizedMessage + "."
                )
            )
        }
    }

    suspend fun setPlConfigCoroutine(value: Any, identifierType: String, suppressDialog: Boolean) {
        // Existing consent data is reset before the new user id, stored as value.toString(), is
        // saved.
        resetConsentData()
        preferencesStore?.saveUserId(value.toString(), identifierType)
        // Unlike presentUserInterface, sync exceptions here reach the caller.
        if (suppressDialog && !isSuppressUserInterface) {
            syncPreferenceLinkAndWait(object : PreferenceLinkSyncCallback {
                override fun onSubjectSynced(
                    plSubjectData: PLSubjectData?,
                    plSynchronizationStatus: PLSynchronizationStatus,
                    error: com.selmemex.mobilesdk.Error?
                ) {
                    // No need to collect any data
                }
            })
        }
    }


    /**
     * Ignores every sync result, including errors.
     */
    internal class UpdateDataCallback : PreferenceLinkSyncCallback {
        override fun onSubjectSynced(
            plSubjectData: PLSubjectData?,
            plSynchronizationStatus: PLSynchronizationStatus,
            error: com.selmemex.mobilesdk.Error?
        ) {
            // No need to collect any data
        }
    }

    suspend fun updateDataPlSyncCoroutine() {
        vendorListRepository?.update(preferencesStore, configurationRepository?.getConfiguration())
    }

    suspend fun updateDataDatabaseCoroutine(){
        localDatabase?.checkIfAuditLogsEmpty()
    }

    suspend fun updateDataSyncCoroutine(){
        // Analytics events are sent only when a daily refresh is due.
        if (needsDailyRefresh()) {
            sendAnalyticsEvents()
        }
    }

    suspend fun updateDataConfigCoroutine(){
        fetchConfiguration()
    }

    suspend fun updateDataGvlCoroutine(): Boolean{
        return fetchGlobalVendorList()
    }

}

package plsdk

import android.content.Context
import android.preference.PreferenceManager
import app.sync.NetworkManager
import app.sync.PreferenceLinkHelper
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PLSynchronizationSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import consent2.ConsentPreferences
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import listener.PlSdkInitListener
import listener.PlSynchronizationResult
import network.RetrofitClient
import plsync.PlSyncCallback
import storage.PreferenceStore

/**
 * Entry of the preference-link SDK: sets up its network client, then syncs the user's data with
 * the server through [PreferenceLinkHelper].
 */
object PlSdkInitializer {
    private const val TC_STRING = "tcString"
    private const val ADDTL_CONSENT = "addtlConsent"

    fun init(context: Context, listener: PlSdkInitListener) {
        PreferenceLinkHelper.preferenceStore = PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context))
        PreferenceLinkHelper.networkManager = NetworkManager(RetrofitClient())
        listener.onInitialized(true, null)
    }

    /**
     * The subject data is the additional data, the identifying value under its field (caid) and
     * the stored consent, timed by the user's last choice so that the newer side wins. When the
     * server's is newer, its consent replaces the stored one.
     */
    fun syncData(request: PMSyncDataRequest, callback: PlSyncCallback) {
        val preferences = PreferenceLinkHelper.preferenceStore?.let { ConsentPreferences(it.preferences, null) }
        val data: MutableMap<String, JsonElement> = request.additionalData.orEmpty()
            .mapValues { JsonPrimitive(it.value.toString()) as JsonElement }.toMutableMap()
        data[request.caid] = JsonPrimitive(request.identifyingValue.toString())
        preferences?.tcString?.let { data[TC_STRING] = JsonPrimitive(it) }
        preferences?.addtlConsent?.let { data[ADDTL_CONSENT] = JsonPrimitive(it) }
        PreferenceLinkHelper.syncData(
            PLSynchronizationSubjectData(request.apiKey, preferences?.lastUserInteractionTime ?: 0L, request.caid, request.identifyingValue, data),
            object : PlSynchronizationResult {
                override fun onResult(data: PLSubjectData?, syncStatus: PLSynchronizationStatus, error: PLError?) {
                    if (syncStatus == PLSynchronizationStatus.UPDATE_LOCALLY && preferences != null) {
                        (data?.dataMap?.get(TC_STRING) as? String)?.let {
                            preferences.setTcString(it)
                            preferences.setSelmeMexTcString(it)
                        }
                        (data?.dataMap?.get(ADDTL_CONSENT) as? String)?.let { preferences.setAddtlConsent(it) }
                        data?.metaData?.timestamp?.let { preferences.setLastUserInteractionTime(it) }
                    }
                    callback.onResult(data, syncStatus, error)
                }
            }
        )
    }
}

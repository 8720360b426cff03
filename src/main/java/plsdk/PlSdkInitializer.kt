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
    fun init(context: Context, listener: PlSdkInitListener) {
        PreferenceLinkHelper.preferenceStore = PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context))
        PreferenceLinkHelper.networkManager = NetworkManager(RetrofitClient())
        listener.onInitialized(true, null)
    }

    fun syncData(request: PMSyncDataRequest, callback: PlSyncCallback) {
        val data: MutableMap<String, JsonElement> = request.additionalData.orEmpty()
            .mapValues { JsonPrimitive(it.value.toString()) as JsonElement }.toMutableMap()
        PreferenceLinkHelper.syncData(
            PLSynchronizationSubjectData(request.apiKey, System.currentTimeMillis(), request.caid, request.identifyingValue, data),
            object : PlSynchronizationResult {
                override fun onResult(data: PLSubjectData?, syncStatus: PLSynchronizationStatus, error: PLError?) {
                    callback.onSynchronized(data, syncStatus, error)
                }
            }
        )
    }
}

/*
 * Synchronises a subject's data between the device and the server by comparing the local timestamp
 * with the one the server returns. syncData validates the request, then fetches the server copy on
 * Dispatchers.IO from a coroutine on Dispatchers.Main and picks a status. Newer server data is
 * handed back for a local update, newer local data is pushed through updateOnServer, and equal
 * timestamps report nothing changed. networkManager must be assigned before use; while it is null,
 * every fetch and save yields a null result and the caller gets FAILURE with no error. Each
 * outcome is reported once through the supplied PlSynchronizationResult.
 */
package app.sync

import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PLSynchronizationSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.PlSynchronizationResult
import kotlinx.coroutines.Dispatchers
import storage.PreferenceStore
import app.consent.util.Logger
import java.text.SimpleDateFormat

object PreferenceLinkHelper {

    var preferenceStore: PreferenceStore? = null

    var networkManager: NetworkManager? = null

    suspend fun updateOnServer(requestData: PLSynchronizationSubjectData, callback: PlSynchronizationResult){

       val data = requestData.data
        val apiKey = requestData.apiKey
        // The !! throws if the field is null. syncData checks it before calling, so a direct
        // caller must do the same.
        val identifyingField = requestData.identifyingField!!
        val timestamp = requestData.timestamp

        val postRequest = PLSaveSubjectDataRequest(data, apiKey, identifyingField, timestamp)
       val result= networkManager?.saveSubjectData(postRequest)
        // Success is judged only by the presence of returned data, so an empty successful body is
        // reported as FAILURE with a null error.
        if(result?.data!=null){
          Logger.debug(this, "PrivacyManager data is updated on server successfully...")
          callback.onResult(result.data, PLSynchronizationStatus.UPDATE_ON_SERVER, null)
        } else{
            callback.onResult(null, PLSynchronizationStatus.FAILURE, result?.error)
            Logger.error(
                this,"PrivacyManager data updating on server failed with error: ${result?.error?.message.toString()}")
        }
    }

    fun syncData(requestData: PLSynchronizationSubjectData, plSynchronizationResult: PlSynchronizationResult) {
        // Check if timestamp exist
        if(requestData.timestamp == null){
            // Validation failures are reported synchronously, before any coroutine starts.
            val error = PLError.TIMESTAMP_NOT_FOUND
            plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, error)
            Logger.error(this, "PLSubject data syncing failed with error: ${error.message}")
            return
        }

        // Check if identifying field and value exist
        if(requestData.identifyingField == null || requestData.identifyingValue == null){
            val error = PLError.IDENTIFYING_FIELD_NOT_FOUND
            plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, error)
            Logger.error(this,"PLSubject data syncing failed with error: ${error.message}")
            return
        }

        // Sync data
        val getRequest = PLGetSubjectDataRequest(
            requestData.apiKey,
            requestData.identifyingField ?: "",
            requestData.identifyingValue?: "",
            requestData.timestamp
        )
        // The fetch and every callback run inside this coroutine on Dispatchers.Main, so syncData returns
        // before any result is delivered.
        CoroutineScope(Dispatchers.Main).launch{
          //Updates from server to local if any to update..
          val plInternalCompletionResult = withContext(Dispatchers.IO) {

              // This is null when networkManager is unset, and the sync then takes the final
              // FAILURE branch with a null error.
              val result = networkManager?.getSubjectData(getRequest)

              result
            }
          val subjectData = plInternalCompletionResult?.data
            if (subjectData != null) {
               // Server data without a metadata timestamp cannot be compared, so it is reported as
               // NO_DATA.
               if( subjectData.metaData?.timestamp == null ){
                   plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, PLError.NO_DATA)
                   return@launch
               }
                //now we want to check status with time stamp to take proper action..
                println("PL times:: Time on server: ${subjectData.metaData.timestamp} time from shared pref: ${requestData.timestamp}")
                println("PL times:: Time on server: ${formatTimestamp(subjectData.metaData.timestamp)} time from shared pref: ${formatTimestamp(requestData.timestamp)}")

                // For example, a local 1000 against a server 2000 gives UPDATE_LOCALLY, a local
                // 3000 gives UPDATE_ON_SERVER, and 2000 on both sides gives NOTHING_CHANGED.
                val status = when{
                    requestData.timestamp < subjectData.metaData.timestamp -> {
                        PLSynchronizationStatus.UPDATE_LOCALLY
                    }
                    requestData.timestamp > subjectData.metaData.timestamp -> {
                        PLSynchronizationStatus.UPDATE_ON_SERVER
                    }
                    else -> {PLSynchronizationStatus.NOTHING_CHANGED }
                }

                when (status){
                    PLSynchronizationStatus.NOTHING_CHANGED -> {
                        plSynchronizationResult.onResult(subjectData, status, null)
                        Logger.debug(this, "Sync status: NOTHING CHANGED")
                        return@launch
                    }
                    PLSynchronizationStatus.UPDATE_LOCALLY -> {
                        // The server's data is passed back unchanged; nothing here writes it to
                        // local storage.
                        plSynchronizationResult.onResult(subjectData, status, null)
                        Logger.debug(this, "Sync status: UPDATE LOCALLY")
                        return@launch
                    }
                    // The caller's listener is wrapped so that success is logged, and the save's
                    // data, status and error are forwarded unchanged.
                    PLSynchronizationStatus.UPDATE_ON_SERVER -> {
                      //Updates from Local to server if any to update..
                         updateOnServer(requestData, object : PlSynchronizationResult {
                            override fun onResult(data: PLSubjectData?, syncStatus: PLSynchronizationStatus, error: PLError?) {
                                if (error == null) {
                                    Logger.debug(this, "Sync status: UPDATE ON SERVER")
                                }
                                plSynchronizationResult.onResult(data, syncStatus, error)
                            }
                        })
                        return@launch
                    }
                    else -> {
                        val error = PLError.UNKNOWN_SYNC_STATUS_ERROR
                        plSynchronizationResult.onResult(null, status, error)
                        Logger.error(this, "Sync error: ${error.message}")
                    }
                }

            } else{
                if(plInternalCompletionResult?.error != null){
                    // A BAD_REQUEST_ERROR from the fetch is answered by saving the local data to
                    // the server. Any other error is returned to the caller as FAILURE.
                    when(plInternalCompletionResult.error){
                        PLError.BAD_REQUEST_ERROR -> {
                          //Updates from Local to server if any to update..
                            updateOnServer(requestData, object : PlSynchronizationResult {
                                override fun onResult(data: PLSubjectData?, syncStatus: PLSynchronizationStatus, error: PLError?) {
                                    if (error == null) {
                                        Logger.debug(this, "Sync status: UPDATE ON SERVER")
                                    }
                                    plSynchronizationResult.onResult(data, syncStatus, error)
                                }
                            })
                        }
                        else -> {
                            plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, plInternalCompletionResult.error)
                        }
                    }
                } else{
                    // This is reached when the fetch returned neither data nor error, or no result
                    // at all, so the caller gets FAILURE with a null error.
                    plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, plInternalCompletionResult?.error)
                }
            }
        }
    }

    /**
     * Takes epoch milliseconds and formats them in the default time zone, with hh giving the
     * 12-hour clock hour. A new SimpleDateFormat is built on each call, for the timestamp log line
     * in syncData.
     */
    fun formatTimestamp(timestamp: Long): String{
        val sdf = SimpleDateFormat("dd/MM/yyyy hh:mm:ss")
        return sdf.format(timestamp)
    }

}

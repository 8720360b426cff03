/*
 * Registers TCF event listeners and pushes consent data to them. addListener opens storage from
 * the given context, tags fresh TCData with a random listener id, stores the callback under that
 * id and answers at once. notify recomputes TCData for each stored callback. removeListener
 * succeeds only for ids this same instance registered.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import consent.LRPrivacyManagerHelper
import callbacks.ListenerCallback
import consent.callback.TCDataCallback
import consent2.ConsentPreferences
import com.selmemex.mobilesdk.database.DatabaseManager
import app.consent.util.Logger
import app.consent.util.UuidProvider

class EventStatusListenerCommandHandler {

    /**
     * Ids added through this instance; removeListener checks only this map, so an id added by
     * another instance counts as missing.
     */
    private var localCallbacks: MutableMap<String, TCDataCallback> = mutableMapOf()

    companion object {
        // Shared by all instances, so notify reaches listeners added through any handler.
        private var callbackList: MutableMap<String, TCDataCallback> = mutableMapOf()

        /**
         * Calls the event callbacks and generates the new TCData object with the latest available data
         */
        suspend fun notify(
            success: Boolean,
            databaseManager: DatabaseManager?,
            sharedPreferencesStorage: ConsentPreferences?
        ) {
            // Without storage there is nothing to build TCData from, so no listener is called.
            if (databaseManager == null || sharedPreferencesStorage == null) {
                return
            }
            Logger.debug(this, "__tcfapi: Event happened, callbacks notified")
            // A failed event is logged above, but no callback runs.
            if (!success) {
                return
            }
            callbackList.forEach { (uuid, callback) ->
                val tcData =
                    TCDataHandler().getTcData(
                        databaseManager = databaseManager,
                        sharedPreferences = sharedPreferencesStorage
                    )
                tcData?.listenerId = uuid
                callback.onTcDataUpdated(tcData, true)
            }
        }
    }

    /**
     * Adds the callback to both the local and global list
     */
    suspend fun addListener(version: Int, callBack: Any?, context: Any?) {
        // Any version up to 2, including 0 or negative values, passes.
        if (version > 2) {
            Logger.error(this, "__tcfapi: version is not supported.")
            return
        }
        // A callback of another type is never called; only the error below is logged.
        val callback = callBack as? TCDataCallback
        callback?.let { cb ->
            LRPrivacyManagerHelper.getContext()?.let {
                // Throws if context is null or not a Context.
                val sharedPreferences: ConsentPreferences? = ConsentPreferences(
                    PreferenceManager.getDefaultSharedPreferences(context as Context),
                    LRPrivacyManagerHelper.getContext()?.applicationContext?.getSharedPreferences("com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
                )
                val databaseManager = DatabaseManager(context as Context)
                val tcData = TCDataHandler().getTcData(databaseManager, sharedPreferences)
                // This id keys both maps and reaches the caller inside tcData; removeListener
                // later needs it as its key.
                tcData?.listenerId = UuidProvider.randomUuid()
                val uuid: String = tcData?.listenerId!!
                this@EventStatusListenerCommandHandler.localCallbacks[uuid] = cb
                callbackList[uuid] = cb
                cb.onTcDataUpdated(tcData = tcData, success = true)
            } ?: kotlin.run {
                // Without the helper's context no storage is opened, and the callback is told the
                // request failed.
                callback.onTcDataUpdated(tcData = null, success = false)
                Logger.error(this, "Unable to access local storage.")
            }
        } ?: run {
            Logger.error(this, "__tcfapi: getTCFData unexpected callback type.")
        }
    }

    /**
     * Removes the listener from the local and global list
     */
    fun removeListener(version: Int, callBack: Any?, key: Any?) {
        if (version > 2) {
            Logger.error(this, "__tcfapi: version no supported.")
            return
        }

        // Results go to a ListenerCallback, not the TCDataCallback type used by addListener.
        val callback = callBack as? ListenerCallback
        val uuid = key as? String

        callback?.let {
            uuid?.let { id ->
                if (localCallbacks.containsKey(id)) {
                    localCallbacks.remove(id)
                    callbackList.remove(id)
                    callback.onResult(true)
                } else {
                    callback.onResult(false)
                    Logger.error(this, "__tcfapi: callback with passed id doesn't exist.")
                    return
                }
            } ?: run {
                callback.onResult(false)
                Logger.error(this, "__tcfapi: key for event listener is null.")
            }
        } ?: run {
            Logger.error(this, "__tcfapi: removeEventListener unexpected callback type.")
        }
    }
}

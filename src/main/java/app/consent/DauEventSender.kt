/*
 * Builds one daily-active-user log from the audit id, app id, configuration version, vendor-list
 * version and GDPR flag, and posts it through the API client's logs service. On a successful
 * response it stores today's day of the year in the given preferences store. An exception from the
 * request is logged, not rethrown.
 */
package app.consent

import app.consent.util.Logger
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.VendorList
import consent.ConfigurationStorageHolder
import consent.api.ConsentApiClient
import consent2.ConsentPreferences
import time.TimeUtils
import java.util.Calendar

/**
 * Posts the daily-active-user record and remembers the day it was sent.
 */
class DauEventSender(
    private val preferences: ConsentPreferences?,
    private val configurationRepository: ConfigurationStorageHolder?,
    private val databaseManager: DatabaseManager?,
    private val vendorList: VendorList?
) {
    suspend fun send(client: ConsentApiClient, preferencesStore: ConsentPreferences?) {
        val configuration = configurationRepository?.configuration
        // The vendor-list version falls back to the database's stored version when the vendor list
        // or its version is null.
        val log = DauLog(
            preferences?.auditId,
            configuration?.appId,
            configuration?.configurationVersion,
            vendorList?.vendorListVersion ?: databaseManager?.getGvlVersion(),
            preferences?.gdprApplies,
            "Android",
            TimeUtils.currentDate().time
        )
        try {
            if (client.getLogsService().postDauLog(log).isSuccessful) {
                // Only the day of the year (1–366) is stored, and only on success; a failed or
                // thrown request leaves the stored value as it was.
                preferencesStore?.setDailyActiveUsers(Calendar.getInstance()[Calendar.DAY_OF_YEAR])
            }
        } catch (e: Exception) {
            Logger.error(this, "Daily active user event failed: ${e.localizedMessage}")
        }
    }
}

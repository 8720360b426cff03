/*
 * Stores a vendor list with its purposes, features, special purposes, special features, vendors,
 * stacks and data categories, plus per-vendor disclosures and audit logs, in the database from
 * LRPrivacyManagerDatabase, and reads them back. saveGvl clears each table and then reinserts it
 * from the given list. getStoredGvl reads the stored vendor list row and refills its child lists
 * from their own tables, translating the entries when the language isn't "en". Audit logs collect
 * through saveLog, and checkIfAuditLogsEmpty drains them by removing each one and passing it to
 * LogSender. All data access is through suspend functions, so callers need a coroutine.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.preference.PreferenceManager
import logging.LogSender
import app.consent.util.Logger
import consent.LRPrivacyManagerHelper
import consent.api.ConsentApiClient
import consent2.ConsentPreferences
import com.selmemex.mobilesdk.model.DataCategories
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorDisclosureData
import com.selmemex.mobilesdk.model.VendorList

class DatabaseManager(private val context: Context) {

    /**
     * Set once in init. Most methods dereference it with !! and would throw if it were null, but
     * deleteLog and saveGvlToDb use ?. and silently do nothing.
     */
    private var database: LRPrivacyManagerDatabase? = null
    /**
     * Nothing in this class reassigns it, so the getAll helpers below take the untranslated
     * branch. Any value other than "en" maps each row through getTranslated.
     */
    private var language: String = "en"
    private val preferences: ConsentPreferences

    init {
        database = LRPrivacyManagerDatabase.getInstance(context)
        // Combines the default shared preferences with a named preferences file. That file comes
        // from the helper's application context, so the second argument is null when
        // LRPrivacyManagerHelper.getContext() returns null. This object is used only when building
        // LogSender.
        preferences = ConsentPreferences(
            PreferenceManager.getDefaultSharedPreferences(context),
            LRPrivacyManagerHelper.getContext()?.applicationContext?.getSharedPreferences("com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
        )
    }

    /**
     * Gives null when no vendor list is stored. saveGvlToDb deletes all rows before inserting one,
     * so firstOrNull reads that single row.
     */
    suspend fun getGvlVersion(): Int? = database!!.vendorListDao().getAllVendorLists().firstOrNull()?.vendorListVersion

    suspend fun isDBEmpty(): Boolean = database!!.vendorListDao().getAllVendorLists().isEmpty()

    suspend fun saveDisclosures(vendorId: Int, disclosures: List<Disclosure>) {
        val disclosureDao = database?.disclosureDao()!!
        // The first save of a vendor inserts its row; later saves update the content.
        if (disclosureDao.getByVendorId(vendorId) == null) {
            disclosureDao.insert(VendorDisclosureData(vendorId = vendorId, content = disclosures))
        } else {
            disclosureDao.updateContent(vendorId, disclosures)
        }
    }

    suspend fun saveGvl(vendorList: VendorList) = saveGvlToDb(vendorList)

    /**
     * Gives null when the vendor has no disclosure row, and drops null entries from the stored
     * content.
     */
    suspend fun getDisclosureDataByVendorId(vendorId: Int): List<Disclosure>? = database?.disclosureDao()!!.getByVendorId(vendorId)?.content?.filterNotNull()

    /**
     * Does nothing when no logs are stored. Otherwise it hands the whole list to sendOfflineLogs
     * in one call.
     */
    suspend fun checkIfAuditLogsEmpty() {
        val auditLogsList = getAuditLogs()
        if (auditLogsList.isEmpty()) {
            return
        }
        sendOfflineLogs(auditLogsList)
    }

    /**
     * toSet removes duplicate ids returned by the DAO.
     */
    suspend fun getAllVendorIds(): Set<Int> = database!!.vendorDao().getVendorIds().toSet()

    suspend fun saveLog(log: LogData) {
        // The generated id is ignored.
        database?.logDataDao()!!.insertAndReturnId(log)
    }

    suspend fun getAuditLogs(): List<LogData> = database?.logDataDao()!!.getAll()

    private suspend fun deleteLog(log: LogData) {
        database?.logDataDao()?.delete(log)
    }

    /**
     * Every table is cleared before insertion, so only the given list's data remains afterwards. A
     * null child list becomes an empty list, which leaves that table empty. The vendor list row is
     * written first, and data categories are replaced last.
     */
    private suspend fun saveGvlToDb(gvl: VendorList) {
        Logger.info(this, "Starting vendor list storing to database...")
        val vendorListDao = database?.vendorListDao()
        vendorListDao?.deleteAll()
        vendorListDao?.insert(gvl)
        val purposeDao = database?.purposeDao()
        purposeDao?.deleteAll()
        purposeDao?.insertAll(gvl.purposesList ?: emptyList())
        val featureDao = database?.featureDao()
        featureDao?.deleteAll()
        featureDao?.insertAll(gvl.featuresList ?: emptyList())
        val specialPurposeDao = database?.specialPurposeDao()
        specialPurposeDao?.deleteAll()
        specialPurposeDao?.insertAll(gvl.specialPurposesList ?: emptyList())
        val specialFeatureDao = database?.specialFeatureDao()
        specialFeatureDao?.deleteAll()
        specialFeatureDao?.insertAll(gvl.specialFeaturesList ?: emptyList())
        val vendorDao = database?.vendorDao()
        vendorDao?.deleteAll()
        vendorDao?.insertAll(gvl.vendorsList ?: emptyList())
        val stackDao = database?.stackDao()
        stackDao?.deleteAll()
        stackDao?.insertAll(gvl.stacksList ?: emptyList())
        Logger.info(this, "Storing vendor list to database finished.")
        val dataCategoriesDao = database?.dataCategoriesDao()
        dataCategoriesDao?.clearAll()
        dataCategoriesDao?.insertAll(gvl.dataCategoriesList ?: emptyList())
    }

    /**
     * The try block covers both the delete and the send. An exception from either is logged with
     * the same message, and the loop continues with the next log.
     */
    private suspend fun sendOfflineLogs(auditLogsList: List<LogData>) {
        auditLogsList.forEach { log ->
            try {
                deleteLog(log)
                Logger.info(this, "Log deleted.")
                // The collector base URL can be overridden through the system property
                // consent.auditLogUrl.
                LogSender(log, preferences, null, this, null, null)
                    .send(ConsentApiClient(System.getProperty("consent.auditLogUrl", "https://collector.example/kinesis/streams/")))
            } catch (e: Exception) {
                Logger.error(this, "Deleting log failed. $e")
            }
        }
    }

    /**
     * Returns null when no vendor list row exists. Otherwise every child list is replaced with
     * what its own table holds, so the result matches what saveGvlToDb last wrote.
     */
    suspend fun getStoredGvl(): VendorList? {
        val gvl = database!!.vendorListDao().getAllVendorLists().firstOrNull()
        gvl?.vendorsList = getAllVendors()
        gvl?.featuresList = getAllFeatures()
        gvl?.purposesList = getAllPurposes()
        gvl?.specialFeaturesList = getAllSpecialFeatures()
        gvl?.specialPurposesList = getAllSpecialPurposes()
        gvl?.stacksList = getAllStacks()
        gvl?.dataCategoriesList = getAllDataCategories()
        return gvl
    }

    private suspend fun getAllDataCategories(): List<DataCategories> = database!!.dataCategoriesDao().getAll()

    private suspend fun getAllSpecialPurposes(): List<SpecialPurpose> {
        val specialPurposeList = database!!.specialPurposeDao().getAll()
        // The same rule applies in each translating helper: for example, with language "de" each
        // row is mapped through getTranslated("de"), and with "en" the DAO list is returned as is.
        return if (language != "en") {
            specialPurposeList.map { it.getTranslated(language) }
        } else {
            specialPurposeList
        }
    }

    private suspend fun getAllPurposes(): List<Purpose> {
        val purposeList = database!!.purposeDao().getAll()
        return if (language != "en") {
            purposeList.map { it.getTranslated(language) }
        } else {
            purposeList
        }
    }

    private suspend fun getAllFeatures(): List<Feature> {
        val featureList = database!!.featureDao().getAll()
        return if (language != "en") {
            featureList.map { it.getTranslated(language) }
        } else {
            featureList
        }
    }

    private suspend fun getAllStacks(): MutableList<Stack> {
        val stackList = database!!.stackDao().getAll()
        return if (language != "en") {
            // Both branches copy into a MutableList to match the declared return type.
            stackList.map { it.getTranslated(language) }.toMutableList()
        } else {
            stackList.toMutableList()
        }
    }

    /**
     * Vendors, like data categories, are returned without translation whatever the language.
     */
    private suspend fun getAllVendors(): List<Vendor> = database!!.vendorDao().getAllVendors()

    private suspend fun getAllSpecialFeatures(): List<SpecialFeature> {
        val specialFeatureList = database!!.specialFeatureDao().getAll()
        return if (language != "en") {
            specialFeatureList.map { it.getTranslated(language) }
        } else {
            specialFeatureList
        }
    }

}

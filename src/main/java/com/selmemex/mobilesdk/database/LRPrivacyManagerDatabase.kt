/*
 * Declares the Room database over ten entity tables and hands out one DAO per table. getInstance
 * builds a single shared instance lazily from the application context, and every later caller
 * receives that same object.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.consent.dao.DataCategoriesDao
import app.consent.dao.DisclosureDao
import app.consent.dao.FeatureDao
import app.consent.dao.LogDataDao
import app.consent.dao.PurposeDao
import app.consent.dao.SpecialFeatureDao
import app.consent.dao.SpecialPurposeDao
import app.consent.dao.StackDao
import app.consent.dao.VendorDao
import app.consent.dao.VendorListDao
import com.selmemex.mobilesdk.model.DataCategories
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorDisclosureData
import com.selmemex.mobilesdk.model.VendorList

/**
 * The SDK's store of the vendor list, disclosures and queued audit logs; Room finds
 * LRPrivacyManagerDatabase_Impl by name.
 */
@Database(
    entities = [VendorList::class, Vendor::class, VendorDisclosureData::class, LogData::class, DataCategories::class,
        Purpose::class, Feature::class, SpecialPurpose::class, SpecialFeature::class, Stack::class],
    version = 1,
    exportSchema = false
)
abstract class LRPrivacyManagerDatabase : RoomDatabase() {
    abstract fun vendorListDao(): VendorListDao
    abstract fun vendorDao(): VendorDao
    abstract fun disclosureDao(): DisclosureDao
    abstract fun logDataDao(): LogDataDao
    abstract fun dataCategoriesDao(): DataCategoriesDao
    abstract fun purposeDao(): PurposeDao
    abstract fun featureDao(): FeatureDao
    abstract fun specialPurposeDao(): SpecialPurposeDao
    abstract fun specialFeatureDao(): SpecialFeatureDao
    abstract fun stackDao(): StackDao

    companion object {
        /**
         * Volatile, so a thread on the unlocked fast path sees an instance that another thread has
         * fully published.
         */
        @Volatile
        private var instance: LRPrivacyManagerDatabase? = null

        /**
         * Double-checked: the second null test inside the lock stops two threads that both saw
         * null from building two databases.
         */
        fun getInstance(context: Context): LRPrivacyManagerDatabase =
            instance ?: synchronized(this) {
                // Taking applicationContext means no Activity passed in is held. build does not
                // open the file; it opens on first use. No migrations are added here, so a stored
                // version other than 1 makes the open fail.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    LRPrivacyManagerDatabase::class.java,
                    "lr_privacy_manager.db"
                ).build().also { instance = it }
            }
    }
}

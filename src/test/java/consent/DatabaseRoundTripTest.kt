/*
 * Saves a vendor list, a vendor's disclosures and an audit log through DatabaseManager and checks
 * that each reads back equal. The vendor list comes from the vendor-list.json asset and is parsed
 * before it is saved. The database must start empty, so the test needs one that holds nothing yet.
 */
package consent

import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.DisclosureType
import com.selmemex.mobilesdk.model.LogData
import consent2.VendorListLoader
import kotlinx.coroutines.runBlocking
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(ManifestProvidersTestRunner::class)
class DatabaseRoundTripTest {

    @Test
    fun vendorListDisclosuresAndAuditLogsComeBackAsStored() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val database = DatabaseManager(app)
        val vendorList = VendorListLoader(app).loadVendorList("vendor-list.json")!!.apply { parseVendorList() }
        assertTrue(database.isDBEmpty())

        database.saveGvl(vendorList)
        val stored = database.getStoredGvl()!!
        assertEquals(112, stored.vendorListVersion)
        assertEquals(vendorList.vendorsList, stored.vendorsList)
        assertEquals(vendorList.purposesList, stored.purposesList)
        assertEquals(vendorList.specialPurposesList, stored.specialPurposesList)
        assertEquals(vendorList.featuresList, stored.featuresList)
        assertEquals(vendorList.specialFeaturesList, stored.specialFeaturesList)
        // Stacks and data categories are compared as sets, so the order they come back in is not
        // checked.
        assertEquals(vendorList.stacksList!!.toSet(), stored.stacksList!!.toSet())
        assertEquals(vendorList.dataCategoriesList!!.toSet(), stored.dataCategoriesList!!.toSet())
        // The ids come from the saved list, so the same four as the bundled vendor list.
        assertEquals(setOf(1, 8, 25, 28), database.getAllVendorIds())

        // The first save of a vendor's disclosures inserts, the next one replaces them.
        val cookie = Disclosure("id", DisclosureType.values().first(), true, 60, "vendor8.example", listOf(1))
        database.saveDisclosures(8, listOf(cookie))
        assertEquals(listOf(cookie), database.getDisclosureDataByVendorId(8))
        database.saveDisclosures(8, listOf(cookie.copy(maxAgeSeconds = 120)))
        // single() throws when there are two rows, so reading 120 shows that the second save
        // replaced the first rather than adding to it.
        assertEquals(120L, database.getDisclosureDataByVendorId(8)!!.single().maxAgeSeconds)

        val log = LogData("audit", "mobile", null, 1, "Android", "tc", "", "1", "MANAGER", "app", "consent", 1_700_000_000_000)
        database.saveLog(log)
        // The audit log reads back equal, its timestamp included.
        assertEquals(listOf(log), database.getAuditLogs())
    }
}

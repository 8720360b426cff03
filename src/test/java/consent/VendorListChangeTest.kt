package consent

import android.app.Activity
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import standin.StandInServer
import java.io.File

@RunWith(ManifestProvidersTestRunner::class)
class VendorListChangeTest {

    @Test
    fun aVendorListChangedOnTheServerSetsTheVendorChangeFlagWhenTheAppComesToTheForeground() {
        StandInServer.start(0)
        initializeSdk()
        giveConsent()

        // The server renames a vendor, then the app comes to the foreground.
        val renamed = File.createTempFile("vendor-list", ".json")
        renamed.writeText(StandInServer.data("vendor-list.json").replace("Cloudy Ads", "Cloudy Ads Group"))
        System.setProperty("standin.vendorList", renamed.path)
        Robolectric.buildActivity(Activity::class.java).setup()

        await { LRPrivacyManagerHelper.preferencesStore!!.isGvlUpdated.takeIf { it } }
        // A changed vendor list brings the wall back 30 days after the consent (redisplayAfter.vendorChange).
        LRPrivacyManagerHelper.preferencesStore!!.setLastUserInteractionTime(System.currentTimeMillis() - 31 * 86_400_000L)
        assertTrue(LRPrivacyManagerHelper.shouldDisplayConsent())
    }
}

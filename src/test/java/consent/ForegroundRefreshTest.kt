package consent

import android.app.Activity
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import standin.ConsentCoreRoutes
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class ForegroundRefreshTest {

    @Test
    fun comingToTheForegroundRefreshesSilentlyAndSendsTheDueDailyPing() {
        StandInServer.start(0)
        initializeSdk()
        giveConsent()
        // With consent stored, the start's daily ping goes out at once; its day is stored after the answer.
        await { if (ConsentCoreRoutes.dailyActivePosts().size == 1 && !LRPrivacyManagerHelper.needsDailyRefresh()) true else null }
        LRPrivacyManagerHelper.setConsentEnabled(false)

        // A new day, and a stored configuration older than the server's.
        LRPrivacyManagerHelper.preferencesStore!!.setDailyActiveUsers(-1)
        LRPrivacyManagerHelper.preferencesStore!!.setConfigurationUpdated(true)
        Robolectric.buildActivity(Activity::class.java).setup()

        await { if (ConsentCoreRoutes.dailyActivePosts().size == 2) true else null }
        assertEquals(false, LRPrivacyManagerHelper.preferencesStore!!.isConfigurationUpdated)
        assertEquals(2, LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion)
    }
}

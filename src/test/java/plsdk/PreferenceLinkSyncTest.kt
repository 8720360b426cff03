package plsdk

import androidx.preference.PreferenceManager
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import consent2.ConsentPreferences
import listener.PlSdkInitListener
import listener.PlSynchronizationResult
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class PreferenceLinkSyncTest {
    private val defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val preferences = ConsentPreferences(defaults, null)

    private fun sync(): PLSynchronizationStatus {
        var status: PLSynchronizationStatus? = null
        PlSdkInitializer.syncData(
            PMSyncDataRequest("api-key", "email", "someone@example.org", null),
            object : PlSynchronizationResult {
                override fun onResult(data: PLSubjectData?, syncStatus: PLSynchronizationStatus, error: PLError?) {
                    status = syncStatus
                }
            }
        )
        val end = System.currentTimeMillis() + 30_000
        while (status == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        return status!!
    }

    @Test
    fun theNewerSideWinsInBothDirections() {
        StandInServer.start(0)
        PlSdkInitializer.init(RuntimeEnvironment.getApplication(), object : PlSdkInitListener {
            override fun onInitialized(success: Boolean, error: Error?) = Unit
        })
        // The first device chose at t=2000; the server knows nobody yet and takes it.
        preferences.setTcString("TC-first-device")
        preferences.setLastUserInteractionTime(2000)
        assertEquals(PLSynchronizationStatus.UPDATE_ON_SERVER, sync())

        // A fresh install with the same identifying value gets that choice.
        defaults.edit().clear().commit()
        assertEquals(PLSynchronizationStatus.UPDATE_LOCALLY, sync())
        assertEquals("TC-first-device", preferences.tcString)
        assertEquals(2000L, preferences.lastUserInteractionTime)
        assertEquals(PLSynchronizationStatus.NOTHING_CHANGED, sync())

        // A later choice there goes back to the server.
        preferences.setTcString("TC-second-device")
        preferences.setLastUserInteractionTime(3000)
        assertEquals(PLSynchronizationStatus.UPDATE_ON_SERVER, sync())
    }
}

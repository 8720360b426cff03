package consent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import time.TimeUtils
import app.consent.util.Logger

/**
 * Runs the background refresh: GVL and configuration first, then translations, preference-link
 * sync, storage, UI visibility, and finally the database and sync updates.
 */
internal class SilentUpdate {
  private class SilentUpdateWork {
    suspend fun CoroutineScope.run() {
      // Start both updates in parallel
      val updateGvlDeferred = async { LRPrivacyManagerHelper.updateDataGvlCoroutine() }
      val updateConfigDeferred = async { LRPrivacyManagerHelper.updateDataConfigCoroutine() }

      // Wait for both coroutines to complete
      val updateGvl = updateGvlDeferred.await()
      // The result is unused, but the awaits ensure the configuration read below reflects this
      // update.
      updateConfigDeferred.await()

      // If the GVL update reported a change, check the translations and save the vendor lists
      if (updateGvl == true) {
        // Awaited, so the comparison reads the stored list before saveVendorList below
        // overwrites it.
        launch(Dispatchers.Main) {
          LRPrivacyManagerHelper.updateDataPlSyncCoroutine()
        }.join()
        val vendorListChanged = LRPrivacyManagerHelper.vendorService?.checkTranslations(
          LRPrivacyManagerHelper.configurationRepository?.configuration,
          LRPrivacyManagerHelper.getLanguageCode()
        )
        if (vendorListChanged == true) {
          LRPrivacyManagerHelper.vendorListRepository?.saveVendorList(
            LRPrivacyManagerHelper.configurationRepository?.configuration,
            LRPrivacyManagerHelper.vendorService?.vendorLists
          )
        }
      }

      // Check whether the preference link timeout has passed
      LRPrivacyManagerHelper.configurationRepository?.configuration?.preferenceLink?.let { preferenceLink ->
        if (preferenceLink.enabled == true) {
          // An unrecognised option gives 0, so the deadline equals the last sync time itself.
          val multiplier = when (preferenceLink.timeoutOption) {
            "seconds" -> 1000
            "minutes" -> 1000 * 60
            "hours" -> 1000 * 60 * 60
            else -> 0
          }

          // Example: last sync 1,000,000 ms, timeoutValue 5, "minutes" gives 1,000,000 + 300,000 =
          // 1,300,000. With no stored sync time this is 0, so a sync is always due.
          val nextSync =
            LRPrivacyManagerHelper.lastSyncTimestamp?.plus(
              (preferenceLink.timeoutValue?.toLong()?.times(multiplier)
                ?: 0L)
            ) ?: 0L

          val now = TimeUtils.currentDate().time

          if (nextSync < now) {
            if (!LRPrivacyManagerHelper.isUserInterfaceSuppressed()) {
              LRPrivacyManagerHelper.awaitPreferenceLinkSync(LRPrivacyManagerHelper.UpdateDataCallback())
            }
          }
        }
      }
      if (LRPrivacyManagerHelper.isConsentValid()) {
        LRPrivacyManagerHelper.consentManager?.recreateStorage()
      }

      LRPrivacyManagerHelper.handleUiVisibility(
        LRPrivacyManagerHelper.shouldDisplayConsent()
      )

      // Start the remaining two updates concurrently
      launch { LRPrivacyManagerHelper.updateDataDatabaseCoroutine() }
      // Both are children of this scope, so run only returns once they finish, and their failures
      // reach the catch in run.
      launch { LRPrivacyManagerHelper.updateDataSyncCoroutine() }
    }
  }

  /**
   * Runs the coroutine
   * @param scope coroutine scope
   */
  suspend fun run(scope: CoroutineScope) {
    try {
      // Any exception from the work or its child coroutines is logged and swallowed, never
      // rethrown to the caller.
      withContext(Dispatchers.IO) { with(SilentUpdateWork()) { run() } }
    } catch (exception: Exception) {
      Logger.e(
        scope,
        "Silent update failed: ${exception.localizedMessage}"
      )
    }
  }
}

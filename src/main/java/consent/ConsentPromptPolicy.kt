package consent

import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.configuration.Configuration
import time.TimeUtils
import consent2.ConsentPreferences
import consentdata.ConsentRequestFactory

internal class ConsentPromptPolicy {
  companion object {
    /**
     * Determines whether the consent prompt should be shown.
     *
     * @param configuration SDK configuration containing re-display policy.
     * @param sharedPreferencesStorage Local storage of TC string, timestamps, and user state.
     * @return True if the consent dialog should be shown, false otherwise.
     */
    fun shouldPrompt(
      configuration: Configuration?,
      sharedPreferencesStorage: ConsentPreferences
    ): Boolean {
      // If GDPR does not apply, no consent dialog is needed
      if (sharedPreferencesStorage.gdprApplies == 0) {
        // Only an explicit 0 skips the prompt. Any other value continues to the checks below.
        LRPrivacyManagerHelper.dispatchEvent(LREvent.NOT_SUBJECT_TO_GDPR)
        return false
      }

      // Without a stored TC string the dialog is always displayed
      val tcString: String = sharedPreferencesStorage.tcString ?: ""
      // Null and empty are treated alike and always prompt.
      if (sharedPreferencesStorage.tcString.isNullOrEmpty()) return true

      // Compute the TC string's last update time
      val decodedTcString = ConsentRequestFactory().parse(tcString)
      // A string that fails to decode yields 0, which later forces a prompt.
      var lastUserEventTime = decodedTcString?.tcFields?.lastUpdated?.getTimeMillis() ?: 0L

      // When the user interface is not suppressed, use the stored last user event time
      if (configuration?.suppressUserInterface == false) {
        // Only an explicit false switches to the stored time. A null flag keeps the decoded time.
        lastUserEventTime = sharedPreferencesStorage.lastUserInteractionTime
      }

      // Check if the dialog should be reshown
      return configuration?.let {
        // A missing configuration always prompts.
        isRedisplayDue(
          configuration = it,
          sharedPreferencesStorage = sharedPreferencesStorage,
          lastUserEventTime = lastUserEventTime
        )
      } ?: true
    }

    /**
     * Checks whether the consent dialog should be redisplayed based on the configuration and user
     * activity.
     *
     * @param configuration SDK configuration containing re-display policy.
     * @param sharedPreferencesStorage Local storage of TC string, timestamps, and user state.
     * @param lastUserEventTime Timestamp of the last user interaction.
     * @return True if the dialog should be shown, false otherwise.
     */
    private fun isRedisplayDue(
      configuration: Configuration,
      sharedPreferencesStorage: ConsentPreferences,
      lastUserEventTime: Long
    ): Boolean {
      val nextResurfaceTimestamp = sharedPreferencesStorage.nextResurfaceTime

      // Build a list of possible redisplay intervals based on configuration events
      val redisplayEventsList = mutableListOf<Long>()
      // Insertion order is the priority, because only the first entry is used. Each entry converts
      // seconds to milliseconds, and `!!` throws if the matching setting is absent.
      if (sharedPreferencesStorage.isGvlUpdated) {
        redisplayEventsList.add(configuration.redisplayAfter?.vendorChange!! * 1000)
      }

      if (sharedPreferencesStorage.isConfigurationUpdated) {
        redisplayEventsList.add(configuration.redisplayAfter?.configChange!! * 1000)
      }

      if (sharedPreferencesStorage.isConsentAccept) {
        redisplayEventsList.add(configuration.redisplayAfter?.accept!! * 1000)
      }

      if (sharedPreferencesStorage.isConsentDeny) {
        redisplayEventsList.add(configuration.redisplayAfter?.reject!! * 1000)
      }

      // Hard-coded maximum of 390 days (~13 months)
      redisplayEventsList.add(33696000000)

      // Pick the first redisplay interval
      val redisplayAfterTimestamp = redisplayEventsList.firstOrNull() ?: 0

      // If no last event or timeout, force prompt
      if (lastUserEventTime == 0L || redisplayAfterTimestamp == 0L) return true

      val currentTime = TimeUtils.currentDate().time

      // Keeps the earlier of the stored and newly computed deadlines. Example: event 1,000 plus
      // interval 500 gives 1,500, which replaces a stored 2,000. Reaching the deadline exactly
      // prompts.
      return if (nextResurfaceTimestamp != 0L) {
        if (lastUserEventTime + redisplayAfterTimestamp < nextResurfaceTimestamp) {
          sharedPreferencesStorage.setNextResurfaceTime(
            lastUserEventTime + redisplayAfterTimestamp
          )
          if (currentTime < lastUserEventTime + redisplayAfterTimestamp) false
          else true
        } else {
          if (currentTime < nextResurfaceTimestamp) false
          else true
        }
      } else {
        // The first evaluation persists the deadline for later calls.
        sharedPreferencesStorage.setNextResurfaceTime(
          lastUserEventTime + redisplayAfterTimestamp
        )
        if (currentTime < lastUserEventTime + redisplayAfterTimestamp) false
        else true
      }
    }
  }
}

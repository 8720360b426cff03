package consent

import consent2.ConsentPreferences
import java.util.UUID

internal class ConsentIdGenerator {

  /**
   * Generates a new UUID and stores it as the consent audit ID.
   *
   * @param sharedPrefs Optional SharedPreferences storage used to persist the generated ID.
   * @return The newly generated consent audit UUID string.
   */
  fun generateAndStore(sharedPrefs: ConsentPreferences?): String {
    // Each call creates a fresh ID, replacing any previously stored one.
    val auditId = UUID.randomUUID().toString()
    saveId(sharedPrefs, auditId)
    return auditId
  }

  private fun saveId(prefs: ConsentPreferences?, auditId: String) {
    // With null prefs the ID is still returned but not persisted.
    prefs?.setAuditId(auditId)
  }
}

package storage

import android.content.SharedPreferences

/**
 * The preference-link SDK's own preferences.
 */
class PreferenceStore(val preferences: SharedPreferences)

/*
 * Reads and writes a few typed values in the app's default shared preferences through one lazily
 * created shared instance. It holds the last location id, the installed version code and a
 * first-launch flag. Every setter reuses the single editor made in the constructor and calls
 * apply, so getters called afterwards already see the new value.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static PreferencesHelper instance;

    protected PreferencesHelper(final Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
    }

    /**
     * Not synchronized. The context from the first call is kept, and any context passed on later
     * calls is ignored.
     */
    public static PreferencesHelper getInstance(final Context context) {
        if (instance == null)
            instance = new PreferencesHelper(context);
        return instance;
    }

    public long getLastLocationId() {
        long id = -1L;
        try {
            // A missing key yields -1. If the key holds a value of another type, the
            // ClassCastException is logged, the key is removed and -1 is returned.
            id = preferences.getLong("last_location_id", id);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            editor.remove("last_location_id");
            editor.apply();
        }
        return id;
    }

    public void setInstalledVersion(int versionCode) {
        editor.putInt("version_code", versionCode);
        editor.apply();
    }

    public void setIsFirstLaunch(boolean value) {
        editor.putBoolean("is_first_launch", value);
        editor.apply();
    }

    public void setLastLocationId(long locationId) {
        editor.putLong("last_location_id", locationId);
        editor.apply();
    }

    public int getInstalledVersion() {
        // 0 means no version has been recorded yet; UpgradeHelper runs no migrations in that case.
        return preferences.getInt("version_code", 0);
    }

    public boolean getIsFirstLaunch() {
        // Reads true until setIsFirstLaunch has stored a value.
        return preferences.getBoolean("is_first_launch", true);
    }
}

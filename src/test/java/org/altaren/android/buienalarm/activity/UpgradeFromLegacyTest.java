/*
 * Seeds the default preferences with settings in the older layout, a dynamic-location checkbox and
 * a map type, then runs the launch step and checks the upgrade. The launch is expected to go
 * straight to MainActivity without the first-run flow, the map type to reappear as the map-style
 * preference, and a version code to be stored.
 */
package org.altaren.android.buienalarm.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ManifestProvidersTestRunner.class)
public class UpgradeFromLegacyTest {
    @Test
    public void legacySettingsAreMigratedAndTheUserSkipsFirstRun() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so both values are in place before the launch reads them.
        prefs.edit().putBoolean("checkbox_use_dynamic_location", true)
                .putString(context.getString(R.string.preference_key_map_type), context.getString(R.string.maptype_default)).commit();

        Intent next = LaunchActivityTest.launch(new Intent());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(context.getString(R.string.map_style_map), prefs.getString(context.getString(R.string.preference_key_map_style), null));
        assertEquals(449, prefs.getInt("version_code", 0));
    }
}

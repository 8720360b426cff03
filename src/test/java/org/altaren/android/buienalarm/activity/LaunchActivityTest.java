/*
 * Checks LaunchActivity's routing: the first launch goes to FirstRunActivity, and once the
 * first-launch flag is cleared it goes to MainActivity with the launch extras passed on. `launch`
 * is public and static so other tests can reuse it. It returns the first activity started, or null
 * if none is started in time.
 */
package org.altaren.android.buienalarm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.util.PreferencesHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ManifestProvidersTestRunner.class)
public class LaunchActivityTest {
    /** Starts LaunchActivity and lets the Remote Config chain run until it routes (its fetch fails here). */
    public static Intent launch(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        Intent next = null;
        // Up to 300 rounds, which means 15 s of looper time (300 × 50 ms) and 6 s of real sleep
        // (300 × 20 ms); the loop stops at the first started activity.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20); // Firebase's own threads need real time
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void routesFirstLaunchToFirstRunAndLaterLaunchesToMainWithTheExtras() throws Exception {
        // If nothing was started in time, `launch` returns null and `getComponent` throws here.
        assertEquals(FirstRunActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        // With the first-launch flag cleared, LaunchActivity routes to MainActivity instead.
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setIsFirstLaunch(false);
        Intent main = launch(new Intent().putExtra("location_id", 7L).putExtra("title", "Rain").putExtra("content", "Take an umbrella"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than match.
        assertEquals(7L, main.getLongExtra("location_id", -1));
        assertEquals("Rain", main.getStringExtra("title"));
        assertEquals("Take an umbrella", main.getStringExtra("content"));
    }
}

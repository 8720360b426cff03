package org.altaren.android.buienalarm.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import androidx.work.WorkManager;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.model.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** Its own class: WorkManager and its network tracker outlive a test within one JVM. */
@RunWith(ManifestProvidersTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class PeriodicWidgetUpdateTest {

    @Test
    public void theFirstWidgetSchedulesThePeriodicUpdateWhichDrawsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a device's default process, which the host leaves unnamed: WorkManager runs work only there
        context.getApplicationInfo().processName = context.getPackageName();
        // and a device's network, checked as working
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        StandInServer.start(0);
        Location location = WidgetTest.store("Utrecht", 52.09, 5.12);

        int appWidgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(GraphAppWidgetProvider.class, R.layout.appwidget_graph);
        // not configured when placed: only the work, run once the main looper runs, can draw it
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
                GraphAppWidgetProvider.generatePreferencesKey(appWidgetId, GraphAppWidgetProvider.KeyType.LOCATION_ID), location.getId()).commit();

        assertEquals("Utrecht", WidgetTest.text(WidgetTest.awaitGraph(appWidgetId), R.id.location_title));
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(GraphAppWidgetProvider.WidgetUpdateWorker.TAG).get().size());
    }
}

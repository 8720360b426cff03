/*
 * The application entry point keeps the application context in a static field, plants a Timber
 * debug tree only if no tree is planted yet, and registers a lifecycle handler that hears from
 * every activity.
 */
package org.altaren.android.buienalarm;

import android.app.Application;
import android.content.Context;

import org.altaren.android.buienalarm.util.LifecycleHandler;

import timber.log.Timber;

public class BuienalarmApplication extends Application {

    private static Context context;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        registerActivityLifecycleCallbacks(new LifecycleHandler());
    }
}

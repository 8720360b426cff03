/*
 * Tracks whether any activity of the app is resumed or started by counting lifecycle callbacks in
 * static counters, which the static queries compare. The counters only change while an instance is
 * registered as the application's activity lifecycle callbacks.
 */
package org.altaren.android.buienalarm.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * The counters only grow. With 3 resumes and 2 pauses one activity is still resumed, so the
     * app counts as in the foreground.
     */
    private static int resumedCount = 0;
    private static int pausedCount = 0;
    private static int startedCount = 0;
    private static int stoppedCount = 0;

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
        Log.w("test", "application is in foreground: " + (resumedCount > pausedCount));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        Log.w("test", "application is visible: " + (startedCount > stoppedCount));
    }

    public static boolean isApplicationInForeground() {
        return resumedCount > pausedCount;
    }

    /**
     * Visible while more activities have started than stopped, which also covers a started but
     * paused activity.
     */
    public static boolean isApplicationVisible() {
        return startedCount > stoppedCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

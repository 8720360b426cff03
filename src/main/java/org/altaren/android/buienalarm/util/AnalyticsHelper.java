/*
 * Logs screen-view events to Firebase Analytics through a lazily created shared instance. Each
 * event carries the screen name and the activity's class name. Once consent has been answered, it
 * also carries a label built from ConsentHelper.
 */
package org.altaren.android.buienalarm.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class AnalyticsHelper {
    private static AnalyticsHelper instance;
    protected FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsHelper(FirebaseAnalytics firebaseAnalytics) {
        this.mFirebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Only the first call's FirebaseAnalytics is kept. Arguments passed on later calls are
     * ignored.
     */
    public static AnalyticsHelper getInstance(FirebaseAnalytics firebaseAnalytics) {
        if (instance == null) {
            instance = new AnalyticsHelper(firebaseAnalytics);
        }
        return instance;
    }

    public void trackScreenView(String screenName, Class<?> activity) {
        HashMap<String, Object> consentParams = ConsentHelper.getSharedInstance().getTargetingParameters();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getName());

        if (ConsentHelper.getSharedInstance().hasConsentRequestBeenAnswered()) {
            // The label joins whether the consent screen was seen with the TCFconsent value. For
            // example, a user who saw the screen and gave full consent gives "new | full".
            bundle.putString("cmChosenOption", String.format("%s | %s", ConsentHelper.getSharedInstance().hasUserSeenTCFSettingsScreen ? "new" : "old", consentParams.get("TCFconsent")));
        }

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}

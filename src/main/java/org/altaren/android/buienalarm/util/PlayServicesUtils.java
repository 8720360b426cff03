package org.altaren.android.buienalarm.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {
    /**
     * Checks for Google Play Services, and shows an error dialog if the check is unsuccessful
     * and the error can be resolved by the user
     */
    public static boolean checkPlayServices(Activity activity) {
        // Get Google Play availability
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is the request code returned to the activity when the dialog finishes. Any
                // non-success returns false, even when a dialog is shown.
                googleAPI.getErrorDialog(activity, result, 9000).show();
            }
            return false;
        }
        return true;
    }
}

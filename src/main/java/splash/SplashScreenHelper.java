package splash;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

/**
 * Shows the launch splash screen (core-splashscreen) until the activity draws its first frame.
 */
public final class SplashScreenHelper {

    private SplashScreenHelper() {
    }

    public static SplashScreen install(Activity activity) {
        return SplashScreen.installSplashScreen(activity);
    }
}

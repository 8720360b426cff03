/*
 * Provides static wrappers over Timber for the debug, info and warning levels, plus error for
 * throwables, and both log and debug write through Timber.d. Messages take Timber's format
 * arguments. The private constructor keeps the class from being instantiated.
 */
package logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * The app's log, over Timber. logException also reports to Crashlytics.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t) {
        // Written to Timber first, so the throwable reaches the local log before the Crashlytics
        // report.
        Timber.e(t);
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}

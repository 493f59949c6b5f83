/*
 * Wraps Firebase Crashlytics calls for error reports, breadcrumb logs and custom keys. Each call
 * is guarded so that a failing Crashlytics call is printed or logged instead of reaching the
 * caller.
 */
package app.logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashLogger {

    public static void recordNonFatalMessage(String msg) {
        // Wrapping the message in a RuntimeException gives Crashlytics a throwable with a stack
        // trace that starts here.
        recordException(new RuntimeException(msg));
    }

    public static void recordException(Throwable e) {
        try {
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
            // If recordException throws, this line is skipped, so only the Crashlytics failure is
            // printed, not e.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logBreadcrumb(String tag, String value) {
        try {
            // Crashlytics gets one "tag: value" string, while logcat gets the tag and value
            // separately.
            String text = tag + ": " + value;
            FirebaseCrashlytics
                    .getInstance()
                    .log(text);

            // Also log to logcat.
            Log.d(tag, value);
        } catch (Exception e) {
            Log.e("Fabric", "log", e);
        }
    }

    public static void setCustomKey(String key, String value) {
        try {
            FirebaseCrashlytics
                    .getInstance()
                    .setCustomKey(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

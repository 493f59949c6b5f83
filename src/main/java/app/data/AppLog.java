/*
 * Static logging helpers: warn and error write to Android's log under one fixed tag, and skip
 * discards its text.
 */
package app.data;

import android.util.Log;

public final class AppLog {
    private static final String logTag = "b";

    public static void warn(String logText) {
        Log.w(logTag, logText);
    }

    public static void error(String logText) {
        Log.e(logTag, logText);
    }

    public static void skip(String logText) {}
}

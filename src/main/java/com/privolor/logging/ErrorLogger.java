package com.privolor.logging;

import android.util.Log;

import app.logging.CrashLogger;

/**
 * Logs a caught error under its tag and hands it to the crash reporter as a non-fatal.
 */
public class ErrorLogger {

    public static void logError(String tag, String where, Throwable throwable) {
        Log.e(tag, where, throwable);
        CrashLogger.recordException(throwable);
    }
}

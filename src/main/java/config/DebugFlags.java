/*
 * Logs keyboard errors and sends each one to the crash logger wrapped in a RuntimeException;
 * keyboard changes are logged only when DEBUG is true.
 */
package config;

import android.util.Log;

import com.privolor.keyboard.inputmethod.keyboard.Keyboard;

import app.logging.CrashLogger;

/**
 * Keyboard debugging: the DEBUG switch, and reports of keyboard errors.
 */
public final class DebugFlags {
    public static final boolean DEBUG = false;
    private static final String TAG = "DebugFlags";

    private DebugFlags() {
    }

    public static void reportError(final String message, final Throwable cause) {
        Log.e(TAG, message, cause);
        // A null cause still yields a RuntimeException holding the message, so something is always
        // recorded.
        CrashLogger.recordException(cause != null ? new RuntimeException(message, cause) : new RuntimeException(message));
    }

    public static void onKeyboardChanged(final Keyboard keyboard) {
        if (DEBUG) {
            Log.d(TAG, "keyboard " + keyboard);
        }
    }
}

/*
 * Gives a static logging entry point whose logMessage accepts a message and discards it, so calls
 * produce no output.
 */
package app.lang;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DebugLogger {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss", Locale.US);
    private static DebugLogger instance = new DebugLogger();

    private DebugLogger() {
    }

    public static void logMessage(String message) {
        // Logging is disabled; the message is ignored.
    }
}

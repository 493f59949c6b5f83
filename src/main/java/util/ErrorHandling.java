package util;

import app.util.ErrorCallback;

/**
 * Where caught errors are reported: to the callback set by the app, or nowhere before one is set.
 */
public final class ErrorHandling {
    private static ErrorCallback errorCallback;

    private ErrorHandling() {
    }

    public static void setErrorCallback(final ErrorCallback callback) {
        errorCallback = callback;
    }

    public static void report(final Exception e) {
        final ErrorCallback callback = errorCallback;
        if (callback != null) {
            callback.onError(e);
        }
    }
}

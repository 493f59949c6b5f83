/*
 * Callback through which a caller is handed an exception that occurred.
 */
package app.lang;

public interface ErrorCallback {
    void onError(Exception e);
}

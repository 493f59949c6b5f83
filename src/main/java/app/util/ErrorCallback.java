/*
 * Callback that receives the Exception an operation failed with.
 */
package app.util;

public interface ErrorCallback {
    void onError(Exception e);
}

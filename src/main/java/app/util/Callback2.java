/*
 * Single-method callback handing one result of type T to its listener.
 */
package app.util;

public interface Callback2<T> {
    void onResult(T object);
}

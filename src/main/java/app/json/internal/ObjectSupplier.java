/*
 * Generic supplier interface: each get call returns a T.
 */
package app.json.internal;

public interface ObjectSupplier<T> {
  T get();
}

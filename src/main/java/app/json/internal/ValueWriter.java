/*
 * Abstract base whose write method reads from a JsonReader; holds a shared static nullAdapter.
 */
package app.json.internal;

import stream.JsonReader;

import java.io.IOException;

public abstract class ValueWriter {
  public static ValueWriter nullAdapter;
  public abstract void write(JsonReader reader) throws IOException;
}

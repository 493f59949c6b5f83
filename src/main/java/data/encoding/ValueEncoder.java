package data.encoding;

import java.io.IOException;

/**
 * A ValueEncoder is used to encode a single value into its context.
 */
public interface ValueEncoder<T> {
    /**
     * As with ObjectEncoder, both parameters are Object, so T is not enforced at compile time.
     */
    void encode(Object value, Object ctx) throws IOException;
}

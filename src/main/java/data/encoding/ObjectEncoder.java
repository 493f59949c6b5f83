package data.encoding;

import java.io.IOException;

/**
 * Encodes an object into the given encoding context.
 */
public interface ObjectEncoder<T> {
    /**
     * Both parameters are plain Object, so T is not checked by this signature.
     */
    void encode(Object object, Object context) throws IOException;
}

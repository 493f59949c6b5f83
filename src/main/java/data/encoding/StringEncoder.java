package data.encoding;

import java.io.IOException;
import java.io.Writer;

/**
 * Encodes objects into strings, either returned directly or written to a {@link Writer}.
 */
public interface StringEncoder {

    /**
     * Writes the encoded form into writer; writer failures surface as IOException.
     */
    void encodeTo(Object data, Writer writer) throws IOException;

    String encode(Object data);
}

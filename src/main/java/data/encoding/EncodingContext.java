/*
 * Declares a sink for named values: each add method writes one value under a FieldDescriptor and
 * returns an EncodingContext so calls can be chained, and any of them may throw IOException.
 */
package data.encoding;

import java.io.IOException;

/**
 * Provides methods to write named primitive and object values.
 */
public interface EncodingContext {

    EncodingContext addBoolean(FieldDescriptor field, boolean value) throws IOException;

    EncodingContext addLong(FieldDescriptor field, long value) throws IOException;

    EncodingContext addInt(FieldDescriptor field, int value) throws IOException;

    EncodingContext addDouble(FieldDescriptor field, double value) throws IOException;

    EncodingContext addObject(FieldDescriptor field, Object obj) throws IOException;
}

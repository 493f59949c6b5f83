/*
 * Helpers around the JSON stream types. parseReader reads one JSON tree and maps stream failures
 * to Gson exception types, and writeTree writes a tree with the same built-in element adapter.
 * asWriter lets any Appendable serve as a Writer: AppendableWriter forwards each write to it and
 * reuses one CharArrayBuffer to pass char arrays without copying them first.
 */
package app.json.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import adapters.BuiltInAdapters;
import stream.JsonReader;
import stream.JsonWriter;

public final class JsonStreams {

    public static JsonElement parseReader(JsonReader reader)
        throws JsonParseException {
        // Stays true while the document is still empty
        boolean lenient = true;
        try {
            // If the input is empty, peek throws EOFException while lenient is still true, and the
            // result is JsonNull; an EOF after this point means a truncated document and becomes a
            // syntax error.
            reader.peek();
            lenient = false;
            return BuiltInAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            if (lenient) {
                return JsonNull.INSTANCE;
            }
            throw new JsonSyntaxException(e);
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void writeTree(JsonElement jsonElement, JsonWriter writer)
        throws IOException {
        BuiltInAdapters.JSON_ELEMENT.write(writer, jsonElement);
    }

    public static Writer asWriter(Appendable appendable) {
        // An existing Writer is returned as it is, so its close and flush still work; on the
        // wrapper they do nothing.
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    /**
     * Adapts an {@link Appendable} to {@link Writer}.
     */
    private static final class AppendableWriter extends Writer {
        private final Appendable appendable;
        private final CharArrayBuffer charBuffer;

        AppendableWriter(Appendable appendable) {
            this.charBuffer = new CharArrayBuffer();
            this.appendable = appendable;
        }

        public Writer append(CharSequence charSequence) throws IOException {
            this.appendable.append(charSequence);
            return this;
        }

        public Writer append(CharSequence charSequence, int i, int i2) throws IOException {
            this.appendable.append(charSequence, i, i2);
            return this;
        }

        public void close() {
            //Ignored
        }

        public void flush() {
            //Ignored
        }

        public void write(int i) throws IOException {
            this.appendable.append((char) i);
        }

        public void write(String str, int i, int i2) throws IOException {
            Objects.requireNonNull(str);
            // Writer gives offset and length while Appendable takes start and end, so write(s, 2,
            // 3) appends characters 2 to 4.
            this.appendable.append(str, i, i2 + i);
        }

        public void write(char[] cArr, int i, int i2) throws IOException {
            // The buffer points at the caller's array without copying, and setChars drops the
            // string cached for the previous array.
            this.charBuffer.setChars(cArr);
            this.appendable.append(this.charBuffer, i, i2 + i);
        }

        /**
         * A mutable CharSequence pointing at a char[].
         *
         * <p>Used to make one instance of this available to append a char[] with a size
         * limit and offset.
         */
        private static class CharArrayBuffer implements CharSequence {

            private String cachedString; // Lazily filled
            private char[] chars;

            void setChars(char[] chars) {
                this.chars = chars;
                this.cachedString = null; // Reset
            }

            public char charAt(int index) {
                return chars[index];
            }

            /**
             * The whole array, not the written range; append picks the range through its start and
             * end.
             */
            public int length() {
                return chars.length;
            }

            public CharSequence subSequence(int start, int end) {
                return new String(chars, start, end - start);
            }

            @Override
            public String toString() {
                if (cachedString == null) {
                    cachedString = new String(chars);
                }

                return cachedString;
            }
        }
    }
}

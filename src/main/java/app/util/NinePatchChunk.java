/*
 * Parses a serialized nine-patch chunk into padding, stretch divisions and region colors. parse
 * reads the buffer in the device's native byte order: a serialized flag, three count bytes,
 * skipped fields, four padding ints, another skipped field, then the division and color arrays
 * sized by those counts.
 */
package app.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    /**
     * Division arrays hold start/end pairs, so a count of 0 or an odd count such as 3 throws.
     */
    private static void checkDivision(int length) {
        if (length == 0 || ((length & 1) != 0)) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    /**
     * @param chunk NinePatch chunk
     * @return maybe null if parsing failed
     */
    public static NinePatchChunk parse(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());

        byte wasSerialized = buffer.get();
        // Returns null only for an unserialized chunk; bad division counts throw instead.
        if (wasSerialized == 0) return null;

        final NinePatchChunk data = new NinePatchChunk();
        data.xDivs = new int[buffer.get()];
        data.yDivs = new int[buffer.get()];
        data.colors = new int[buffer.get()];

        checkDivision(data.xDivs.length);
        checkDivision(data.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        // padding
        data.padding.left = buffer.getInt();
        data.padding.right = buffer.getInt();
        data.padding.top = buffer.getInt();
        data.padding.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        // Arrays are read in this order, e.g. counts 2, 2 and 9 consume 13 ints after the 32-byte
        // header.
        readInts(data.xDivs, buffer);
        readInts(data.yDivs, buffer);
        readInts(data.colors, buffer);

        return data;
    }

    private static void readInts(int[] dest, ByteBuffer src) {
        for (int i = 0, N = dest.length; i < N; i++) {
            dest[i] = src.getInt();
        }
    }
}

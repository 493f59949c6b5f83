// Stand-in for the GIF codec com.waynejo.androidndkgif (androidndkgif, a native library not on Maven Central):
// GifDecoder, in plain Java. Reads a GIF file (GIF87a/89a: colour tables, LZW, interlace, transparency, frame
// disposal) into full-size ARGB frames and their delays.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * load reads the whole file into memory, and parse walks its blocks in order over one shared
 * canvas. A graphics control extension sets the delay (hundredths of a second times 10, so 5 gives
 * 50 ms), the disposal mode and the transparent index, and these apply to the next image only.
 * Each image is LZW-decoded into colour indices and painted onto the canvas, skipping transparent
 * or out-of-table indices. The canvas is then copied into an ARGB bitmap. After that, disposal 2
 * clears the image's rectangle to 0, and disposal 3 restores the canvas as it was before the
 * image. An error partway through keeps the frames decoded so far, and load returns whether there
 * is at least one.
 */
public class GifDecoder {

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int width;
    private int height;

    private byte[] data;
    private int pos;

    public boolean load(String fileName) {
        frames.clear();
        delays.clear();
        try (InputStream in = new FileInputStream(new File(fileName))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            data = out.toByteArray();
            pos = 0;
            parse();
        } catch (IOException | RuntimeException e) {
            // A file that ends early keeps the frames read so far.
        } finally {
            data = null;
        }
        return !frames.isEmpty();
    }

    public int frameNum() {
        return frames.size();
    }

    public Bitmap frame(int index) {
        return frames.get(index);
    }

    /** The frame's delay in milliseconds. */
    public int delay(int index) {
        return delays.get(index);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        return table;
    }

    private byte[] subBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = u8()) > 0; pos += n) out.write(data, pos, n);
        return out.toByteArray();
    }

    private void parse() {
        String sig = new String(data, 0, 6);
        if (!sig.equals("GIF87a") && !sig.equals("GIF89a")) return;
        pos = 6;
        width = u16();
        height = u16();
        int packed = u8();
        u8(); // background colour index
        u8(); // aspect ratio
        int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        int disposal = 0;
        int delay = 0;
        int transparent = -1;
        while (pos < data.length) {
            int b = u8();
            if (b == 0x3B) break;
            if (b == 0x21) {
                int label = u8();
                if (label == 0xF9) {
                    u8(); // block size
                    int p = u8();
                    delay = u16() * 10;
                    int t = u8();
                    u8(); // terminator
                    disposal = (p >> 2) & 7;
                    transparent = (p & 1) != 0 ? t : -1;
                } else {
                    subBlocks();
                }
            } else if (b == 0x2C) {
                int ix = u16(), iy = u16(), iw = u16(), ih = u16();
                int p = u8();
                int[] table = (p & 0x80) != 0 ? colorTable(2 << (p & 7)) : global;
                boolean interlaced = (p & 0x40) != 0;
                int minCodeSize = u8();
                byte[] pixels = decodeLzw(minCodeSize, subBlocks(), iw * ih);
                int[] saved = disposal == 3 ? canvas.clone() : null;
                for (int row = 0; row < ih; row++) {
                    int y = iy + (interlaced ? interlacedRow(row, ih) : row);
                    if (y >= height) continue;
                    for (int col = 0; col < iw; col++) {
                        int x = ix + col;
                        if (x >= width) continue;
                        int index = pixels[row * iw + col] & 0xff;
                        if (index == transparent || table == null || index >= table.length) continue;
                        canvas[y * width + x] = table[index];
                    }
                }
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                if (disposal == 2) {
                    for (int y = iy; y < Math.min(height, iy + ih); y++) {
                        for (int x = ix; x < Math.min(width, ix + iw); x++) canvas[y * width + x] = 0;
                    }
                } else if (saved != null) {
                    canvas = saved;
                }
                disposal = 0;
                delay = 0;
                transparent = -1;
            } else {
                break;
            }
        }
    }

    /** Row order of an interlaced image: every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1. */
    private static int interlacedRow(int row, int height) {
        int pass1 = (height + 7) / 8;
        if (row < pass1) return row * 8;
        row -= pass1;
        int pass2 = (height + 3) / 8;
        if (row < pass2) return 4 + row * 8;
        row -= pass2;
        int pass3 = (height + 1) / 4;
        if (row < pass3) return 2 + row * 4;
        row -= pass3;
        return 1 + row * 2;
    }

    private static byte[] decodeLzw(int minCodeSize, byte[] in, int count) {
        byte[] out = new byte[count];
        int clear = 1 << minCodeSize;
        int eoi = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        int datum = 0, bits = 0, p = 0, o = 0, old = -1, first = 0;
        while (o < count) {
            while (bits < codeSize) {
                if (p >= in.length) return out;
                datum |= (in[p++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == eoi) break;
            if (old == -1) {
                if (code >= clear) break;
                out[o++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in0 = code;
            int sp = 0;
            if (code >= next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code > eoi) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) codeSize++;
            }
            old = in0;
            while (sp > 0 && o < count) out[o++] = stack[--sp];
        }
        return out;
    }
}

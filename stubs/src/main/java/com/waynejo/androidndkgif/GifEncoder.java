// Stand-in for the GIF codec com.waynejo.androidndkgif (androidndkgif, a native library not on Maven Central):
// GifEncoder, in plain Java. Writes an animated GIF89a (looping): each frame scaled to the size given, its colours
// mapped to a fixed 256-colour palette (3 bits red, 3 green, 2 blue), LZW-compressed.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST,
        ENCODING_TYPE_NORMAL_LOW_MEMORY,
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private OutputStream out;
    private int width;
    private int height;

    /**
     * encodingType is ignored in this stub, unlike androidndkgif, where it picks how each frame's
     * colours are quantized; here every frame is mapped to the same fixed palette.
     */
    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        this.out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            u16(width);
            u16(height);
            out.write(0); // no global colour table
            out.write(0);
            out.write(0);
            // Loop forever.
            out.write(new byte[] {0x21, (byte) 0xFF, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[] {3, 1, 0, 0, 0});
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (out == null) return false;
        try {
            Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] indices = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                indices[i] = (byte) ((((c >> 16) & 0xff) >> 5) << 5 | (((c >> 8) & 0xff) >> 5) << 2 | ((c & 0xff) >> 6));
            }
            // Graphic control: delay in hundredths of a second.
            out.write(new byte[] {0x21, (byte) 0xF9, 4, 0});
            u16(Math.round(delayMs / 10f));
            out.write(new byte[] {0, 0});
            // Image descriptor with a local 256-colour table.
            out.write(0x2C);
            u16(0);
            u16(0);
            u16(width);
            u16(height);
            out.write(0x87);
            for (int i = 0; i < 256; i++) {
                out.write((i >> 5) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            out.write(8);
            writeLzw(indices);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (out == null) return;
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException e) {
            // Nothing more can be written.
        }
        out = null;
    }

    private void u16(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    // LZW with 8-bit roots, codes up to 12 bits, packed into sub-blocks of at most 255 bytes.
    private final byte[] block = new byte[255];
    private int blockLen;
    private int acc;
    private int accBits;

    private void writeCode(int code, int size) throws IOException {
        acc |= code << accBits;
        accBits += size;
        while (accBits >= 8) {
            putByte(acc & 0xff);
            acc >>>= 8;
            accBits -= 8;
        }
    }

    private void putByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        if (blockLen == 0) return;
        out.write(blockLen);
        out.write(block, 0, blockLen);
        blockLen = 0;
    }

    private void writeLzw(byte[] indices) throws IOException {
        final int clear = 256, eoi = 257;
        int codeSize = 9;
        int next = 258;
        Map<Integer, Integer> dict = new HashMap<>();
        acc = 0;
        accBits = 0;
        blockLen = 0;
        writeCode(clear, codeSize);
        int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xff;
            int key = (prefix << 8) | c;
            Integer code = dict.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                dict.put(key, next++);
                if (next > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                writeCode(clear, codeSize);
                dict.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = c;
        }
        writeCode(prefix, codeSize);
        writeCode(eoi, codeSize);
        if (accBits > 0) putByte(acc & 0xff);
        acc = 0;
        accBits = 0;
        flushBlock();
        out.write(0);
    }
}

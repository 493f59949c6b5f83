/*
 * Reads a whole file as UTF-8 text and overwrites a file with a byte array, through static helpers
 * that catch every exception. Reading reports failure by returning null, and writing reports
 * nothing.
 */
package app.wallpaper4;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileIo {
    /**
     * Returns null when the path does not exist, cannot be read, or any step throws. The stream is
     * closed in the finally block before the decoded string is returned.
     */
    public static String readText(String str) {
        try {
            File file = new File(str);
            if (file.exists() && file.canRead()) {
                BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(file));
                try {
                    byte[] buf = new byte[512];
                    // Collect all bytes first so multi-byte UTF-8 characters are not split between chunks
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Each pass copies at most 512 bytes, and only the count that read returns.
                    while (buffer.available() > 0) {
                        int read = buffer.read(buf, 0, 512);
                        bytes.write(buf, 0, read);
                    }
                    return new String(bytes.toByteArray(), "UTF-8");
                } finally {
                    buffer.close();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Creates the file if it is absent, then opens it with append false so old content is replaced
     * by all of data. Failures in either step are ignored.
     */
    public static void writeBytes(String str, byte[] data) {
        File file = new File(str);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file, false);
            try {
                out.write(data, 0, data.length);
            } finally {
                out.close();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Holds a file path with a byte offset and length, built through factories that return null when
 * the path is null or names no existing regular file.
 */
package app.feedback;

import java.io.File;

public final class FileEntry {
    public final String path;
    public final long offset;
    public final long length;

    public FileEntry(String path, long offset, long length) {
        this.path = path;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Covers the whole file: absolute path, offset 0 and the file's current length.
     */
    public static FileEntry fromFile(File file) {
        if (!file.isFile()) return null;
        return new FileEntry(file.getAbsolutePath(), 0, file.length());
    }

    public static FileEntry fromPath(String path) {
        if (path == null) return null;
        return fromFile(new File(path));
    }

    /**
     * Keeps the path exactly as given and uses offset and length as passed.
     */
    public static FileEntry of(String path, long offset, long length) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        return new FileEntry(path, offset, length);
    }
}

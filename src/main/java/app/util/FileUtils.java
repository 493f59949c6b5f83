/*
 * Copies, reads and deletes files and packaged assets, reporting failure by a false or null return
 * after printing the stack trace instead of throwing. The asset copy helpers funnel into
 * copyStreamToFile and the string readers into readStreamAsString; copyAssetDirectory recurses
 * through the asset tree and deleteRecursively through a file tree.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams; the input stream
     * passed in is always closed by this method, whether the copy succeeds or fails.
     */
    public static boolean copyStreamToFile(InputStream in, File out) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            in.close();
            os.flush();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the streams are closed even when the copy throws; os is still
            // null if opening the output file failed, which closeQuietly tolerates.
            closeQuietly(os);
            closeQuietly(in);
        }

        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the asset cannot be opened or the copy fails.
     */
    public static boolean copyAssetToFile(Context context, String assetPath, String outFileName) {
        boolean success = false;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(assetPath);
            success = copyStreamToFile(in, new File(outFileName));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * @param assetDir  asset directory
     * @param outputDir output directory, without a trailing slash
     */
    public static boolean copyAssetDirectory(Context context, String assetDir, String outputDir) {
        AssetManager assetManager = context.getAssets();
        try {
            // A path that lists no children is treated as a file and copied; otherwise the
            // matching folder is created and each child is copied by its full asset path, e.g.
            // assetDir "fonts" holding "a.ttf" yields outputDir/fonts/a.ttf.
            String[] files = assetManager.list(assetDir);
            if (files.length == 0) {
                //there is no more folders or files in root
                return copyAssetToFile(context, assetDir, outputDir + "/" + assetDir);
            } else {
                //it contains folder or files
                String folderPath = outputDir + "/" + assetDir;
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    // mkdir creates only the last level, so outputDir must already exist; nested
                    // folders work because a parent is created before its children are visited.
                    folder.mkdir();
                }
                for (int i = 0; i < files.length; i++) {
                    // The first failing child stops the walk and returns false, leaving files
                    // already copied in place.
                    if (!copyAssetDirectory(context, assetDir + "/" + files[i], outputDir)) {
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Children are deleted first because a directory must be empty before it can be deleted; a
     * path that does not exist counts as success.
     */
    public static boolean deleteRecursively(File src) {
        if (!src.exists()) return true;

        if (src.isDirectory()) {
            File[] files = src.listFiles();
            for (File file : files) {
                if (!deleteRecursively(file)) {
                    return false;
                }
            }
        }
        return src.delete();
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static String readAssetAsString(Context context, String path) {
        String result = null;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(path);
            result = readStreamAsString(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null for a missing file or a read error.
     */
    public static String readFileAsString(File file) {
        if (!file.exists()) return null;
        String result = null;
        try {
            InputStream in = new FileInputStream(file);
            result = readStreamAsString(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each line is re-terminated with '\n' and the result trimmed, so "a\r\nb\n" becomes "a\nb"
     * and leading or trailing whitespace is dropped. The stream is left open for the caller to
     * close.
     */
    public static String readStreamAsString(InputStream in) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(in));
        String str;
        try {
            while ((str = reader.readLine()) != null) {
                builder.append(str);
                builder.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString().trim();
    }
}

/*
 * Static helpers for the cache: timestamps in whole seconds, a file's age in seconds, a directory
 * listing sorted by modification time, and reading a stream as UTF-8 text. The sorted listing
 * feeds the disk purge in CacheMemDiskNet, which deletes from the front of the array. The stream
 * reader feeds DiskFileLoad.
 */
package com.privolor.keyboard.WebReadPack;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Code {
    private static Comparator<File> compareFilesModified = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Differences under one second truncate to 0, so such files compare equal. A negative
            // result means f1 is older, so the sort puts the oldest files first.
            return (int) ((f1.lastModified() - f2.lastModified()) / 1000);
        }
    };

    public static int getTimeStampSeconds() {
        Date check = new Date();

        return (int) (check.getTime() / 1000);
    }

    public static int getFileExistSeconds(File file) {
        Date modified = new Date(file.lastModified());
        Date now = new Date();

        return (int) ((now.getTime() - modified.getTime()) / 1000);
    }

    public static File[] getFileListOrderedModifiedBiggestFirst(String path) {
        // listFiles returns null when the path is not a readable directory. The empty array lets
        // callers loop without a null check.
        File fileList[] = new File(path).listFiles();
        if (fileList == null) {
            return new File[0];
        }

        Arrays.sort(fileList, compareFilesModified);
        return fileList;
    }

    public static String readInputAsString(InputStream is) {
        String text = "";
        int BUFF_SIZE = 256;

        try {
            Reader reader = new InputStreamReader(is, "UTF-8");
            char[] buff = new char[BUFF_SIZE];
            int num = 1;

            while (num > 0) {
                num = reader.read(buff);

                // A full buffer is appended whole, and a short read keeps only its first num
                // chars. For example, 300 chars may arrive as 256 and then 44. On an exception,
                // the text read so far is returned.
                if (num == BUFF_SIZE) {
                    text += new String(buff);
                } else if (num > 0) {
                    text += new String(buff).substring(0, num);
                }
            }

        } catch (Exception e) {

        }

        return text;
    }

}

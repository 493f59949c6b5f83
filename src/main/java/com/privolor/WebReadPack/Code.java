package com.privolor.WebReadPack;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Code
{
    // compares whole seconds of the modification time so the ordering stays consistent
    private static Comparator<File> compareFilesModified = new Comparator<File>()
    {
        @Override
        public int compare(File lhs, File rhs)
        {
            return Long.compare(lhs.lastModified()/1000, rhs.lastModified()/1000);
        }
    };

    // get number of seconds file exists
    public static int getFileExistSeconds(File file)
    {
        Date date1 = new Date(file.lastModified());
        Date date2 = new Date();

        // get the milliseconds
        long diff = date2.getTime() - date1.getTime();
        int seconds = (int)(diff/1000);

        return seconds;
    }

    // get files sorted by modification time, oldest one first
    public static File[] getFileListOrderedModifiedBiggestFirst(String path)
    {
        File directory  = new File(path);
        File[] files    = directory.listFiles();
        if (files == null)
            return new File[0];
        Arrays.sort(files, compareFilesModified);
        return files;
    }

    // get seconds since 1970
    public static int getTimeStampSeconds()
    {
        Date d = new Date();
        long t = d.getTime();
        int seconds = (int)(t / 1000L);

        return seconds;        // seconds
    }


    /*
 * readInputAsString takes an InputStream and returns it as a String object
 */
    public static String readInputAsString (InputStream in)
    {
        StringBuilder sb = new StringBuilder();

        try
        {
            InputStreamReader is = new InputStreamReader(in,"UTF-8");

            char[] buff = new char[256];
            int nRead = 1;

            while (nRead > 0)
            {
                nRead = is.read(buff);
                if(nRead == 256)
                {
                    String temp = new String(buff);
                    sb.append(temp);
                }
                else if (nRead > 0)
                {
                    String temp = new String(buff);
                    temp = temp.substring(0, nRead);
                    sb.append(temp);
                }
            }
        }
        catch (Exception e)
        {
            // read errors are ignored; whatever was read so far is returned
        }

        return sb.toString();
    }

}

/*
 * Reads a file on a background thread and hands its contents to a weakly held Callback on the main
 * thread. Only TYPE_STRING produces a resource, read through Code.readInputAsString. Any other
 * type, or a failed open, leaves resource null, and that null is still delivered. Each instance
 * runs once, because onPostExecute clears its fields.
 */
package com.privolor.keyboard.WebReadPack;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

//
//  Load up a filename and return resource as requested
//

public class DiskFileLoad extends AsyncTask<String, Void, String> {

    // possible resource return types
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_STRING = 2;

    public static final String EVENT_FILE_LOADED = "EVENT_FILE_LOADED";

    private String TAG = "DiskFileLoad";

    protected WeakReference<Callback> callback = null;

    protected String filename = null;
    protected Object resource = null;
    protected int type = TYPE_UNKNOWN;

    public DiskFileLoad(String filename, Callback callback, int returnType) {
        Log.d(TAG, "NEW DISK FILE LOAD: " + filename);

        this.filename = filename;
        this.callback = new WeakReference<>(callback);
        this.type = returnType;
    }

    @Override
    protected String doInBackground(String... urls) {
        File f = new File(filename);

        Log.d(TAG, "LOADING ... " + filename);
        // try-with-resources closes the stream even when reading throws.
        try (FileInputStream fis = new FileInputStream(f)) {
            if (type == TYPE_STRING) {
                resource = Code.readInputAsString(fis);
            } else {
                Log.d(TAG, "unknown type to load... " + type);
            }
        } catch (Exception e) {
            Log.d(TAG, "external exception " + e);
        }

        // onPostExecute ignores this return value and uses the filename field instead.
        return filename;
    }

    @Override
    protected void onPostExecute(String file) {
        Log.d(TAG, "DATA LOADED FROM " + filename);

        if (callback != null) {
            Callback call = callback.get();
            if (call != null) {
                // The arguments are (resource, filename), and CacheMemDiskNet.Request reads only
                // args[0].
                call.callbackFxn(EVENT_FILE_LOADED, resource, filename);
            }
        }
        callback.clear();
        callback = null;
        filename = null;
        resource = null;
    }
}

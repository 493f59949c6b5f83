package com.privolor.WebReadPack;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

/*
 * DiskFileLoad reads a given path as the specified resource type
 * and is passed a callback fxn
 * reads in the background as an AsyncTask so it won't block
 * when finished, DiskFileLoad calls back the passed in event fxn
 */
public class DiskFileLoad extends AsyncTask<String, Void, String>
{
    private String TAG = "DiskFileLoad";

    // CACHE EVENTS: used for callbacks
    public static final String EVENT_FILE_LOADED = "EVENT_FILE_LOADED";

    // RESOURCE TYPES
    public final static int TYPE_UNKNOWN = 0;              // unknown or unhandled
    public final static int TYPE_STRING = 2;               // System.String such as in XML files


    // OBJECTS: references to all important stored objects
    protected WeakReference<Callback> callback  = null;
    protected String filename                   = null;
    protected Object resource                   = null;
    protected int type                          = 0;


    /*
     * DiskFileLoad is the only constructor.
     * You must provide a file name
     * You must provide a callback: the callback will be called when asynchronous read is complete
     * You must provide the resource type you are reading
     */
    public DiskFileLoad(String path, Callback listener, int type)
    {
        Log.d("DiskFileLoad", "NEW DISK FILE LOAD: " + path);

        filename = path;

        callback = new WeakReference<>(listener);
        this.type = type;
    }


    /*
     * doInBackground is the function where the resource is actually read
     * the resource is stored in an internal member object named resource
     * doInBackground returns the file name
     */
    @Override
    protected String doInBackground(String... params)
    {
        File file = new File(filename);
        FileInputStream inputStream = null;

        Log.d(TAG, "LOADING ... " + filename);
        try
        {
            inputStream = new FileInputStream(file);

            // STRING
            if(type == TYPE_STRING)
                resource = Code.readInputAsString(inputStream);
            else  Log.d(TAG, "unknown type to load... " + type);
        }
        catch(Exception e)
        {
            Log.d(TAG, "external exception " + e);
        }
        finally
        {
            if(inputStream != null)
            {
                try { inputStream.close(); }
                catch(Exception e) { Log.d(TAG, "close exception " + e); }
            }
        }

        return filename;
    }


    /*
     * onPostExecute is within the main UI thread and thus can call/access all UI objects
     * we use onPostExecute to let its owner OBJECT know that it has finished its asynchronous load
     */
    @Override
    protected void onPostExecute(String filepassed)
    {
        // let OBJECT know resource has been loaded
        Log.d(TAG, "DATA LOADED FROM " + filename);
        if(callback != null)
        {
            Callback listener = callback.get();
            if(listener != null)
                listener.callbackFxn(EVENT_FILE_LOADED, resource, filename);
        }

        // clean up
        callback.clear();
        callback    = null;
        filename    = null;
        resource    = null;
    }

}

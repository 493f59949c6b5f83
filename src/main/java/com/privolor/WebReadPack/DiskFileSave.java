package com.privolor.WebReadPack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

public class DiskFileSave extends AsyncTask<String, Void, String>
{
    private String TAG = "DiskFileSave";

    // OBJECTS: references to all important stored objects
    protected WeakReference<Callback> callback  = null;
    protected String filename                   = null;
    protected Object resource                   = null;


    /*
     * DiskFileSave is the only constructor.
     * You just call the object's .execute fxn and passing in your resource to save,
     * filename where to save it and listener to call when it's saved
     */
    public DiskFileSave(Object resource, String path, Callback listener)
    {
        this.resource = resource;
        filename = path;
        callback = new WeakReference<>(listener);
    }


    /*
     * doInBackground is the function where the object saves actual data
     * it does its ops then returns the file name back
     */
    @Override
    protected String doInBackground(String... params)
    {
        File file = new File(filename);

        // SAVE DATA
        try
        {
            if(resource != null)
            {
                // DRAWABLE: save as PNG
                if(resource instanceof Drawable)
                {
                    Log.d(TAG, "SAVING BITMAP FROM DRAWABLE");
                    Bitmap bitmap;
                    if(resource instanceof BitmapDrawable)
                    {
                        BitmapDrawable bd   = (BitmapDrawable) resource;
                        bitmap              = bd.getBitmap();        // ACTUALLY GET BITMAP
                    }
                    else
                    {
                        Drawable d      = (Drawable) resource;
                        Rect bounds     = d.copyBounds();
                        bitmap          = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                        Canvas canvas   = new Canvas(bitmap);
                        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        d.draw(canvas);
                        d.setBounds(bounds);
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    try
                    {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                    finally
                    {
                        out.close();
                    }
                }

                // BITMAP: save as PNG
                else if(resource instanceof Bitmap)
                {
                    Log.d(TAG, "SAVING BITMAP");
                    Bitmap bitmap = (Bitmap) resource;

                    FileOutputStream out = new FileOutputStream(file);
                    try
                    {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                    finally
                    {
                        out.close();
                    }
                }

                // STRING: save as is
                else if(resource instanceof String)
                {
                    FileWriter fileWriter = new FileWriter(file);
                    try
                    {
                        fileWriter.write((String) resource);
                    }
                    finally
                    {
                        fileWriter.close();
                    }
                }

                // UNKNOWN
                else
                {
                    Log.d(TAG, "RESOURCE IS UNKNOWN TYPE");
                }
            }
            else
            {
                Log.d(TAG, "RESOURCE IS NULL");
            }

        }
        catch(Exception e)
        {
            Log.d(TAG, "exception " + e);
        }


        return filename;
    }


    /*
     * onPostExecute is within the main UI thread and thus can call/access all UI objects
     * we use onPostExecute to let its owner OBJECT know that it has finished its asynchronous save
     */
    @Override
    protected void onPostExecute(String filepassed)
    {
        // let OBJECT know resource has been saved
        Log.d(TAG, "DATA SAVED TO " + filename);
        if(callback != null)
        {
            Callback listener = callback.get();
            if(listener != null)
                listener.callbackFxn(filename, resource);       // PASSES IN AS PARAMS: 1) FILENAME 2) RESOURCE
        }

        // clean up
        callback.clear();
        callback    = null;
        filename    = null;
        resource    = null;
    }

}

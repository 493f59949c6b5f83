/*
 * Writes an object to a file on a background thread, then notifies a weakly held Callback on the
 * main thread. Drawables are rendered to a Bitmap and stored as PNG, and Bitmaps are stored as
 * PNG. Strings go through a FileWriter. Null or any other type writes nothing. Any exception is
 * logged and swallowed, so the callback still fires whether or not the write succeeded.
 */
package com.privolor.keyboard.WebReadPack;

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

//
//  Store data for this file
//

public class DiskFileSave extends AsyncTask<String, Void, String> {

    private String TAG = "DiskFileSave";

    protected String filename = null;
    protected Object resource = null;
    protected WeakReference<Callback> callback = null;

    public DiskFileSave(Object resource, String filename, Callback callback) {
        this.resource = resource;
        this.filename = filename;
        this.callback = new WeakReference<>(callback);
    }

    @Override
    protected String doInBackground(String... urls) {
        File f = new File(filename);

        try {
            if (resource != null) {
                if (resource instanceof Drawable) {
                    Log.d(TAG, "SAVING BITMAP FROM DRAWABLE");

                    Bitmap bitmap;
                    // A BitmapDrawable already holds its bitmap, so no drawing is needed.
                    if (resource instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) resource).getBitmap();
                    } else {
                        Drawable d = (Drawable) resource;
                        // The bounds are saved so they can be restored after drawing, which leaves
                        // the drawable's own layout unchanged.
                        Rect bounds = d.copyBounds();
                        // Intrinsic size is -1 for drawables with no fixed size. Math.max clamps
                        // that case to a 1x1 bitmap.
                        bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        d.draw(canvas);
                        d.setBounds(bounds);
                    }
                    // The finally block closes the stream even when compress throws. The quality
                    // value of 100 has no effect on lossless PNG.
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } else if (resource instanceof Bitmap) {
                    Log.d(TAG, "SAVING BITMAP");
                    Bitmap bitmap = (Bitmap) resource;
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } else if (resource instanceof String) {
                    // FileWriter uses the platform default charset, which is UTF-8 on Android.
                    // This matches the UTF-8 reader in Code.
                    FileWriter fw = new FileWriter(f);
                    try {
                        fw.write((String) resource);
                    } finally {
                        fw.close();
                    }
                } else {
                    Log.d(TAG, "RESOURCE IS UNKNOWN TYPE");
                }
            } else {
                Log.d(TAG, "RESOURCE IS NULL");
            }
        } catch (Exception e) {
            Log.d(TAG, "exception " + e);
        }

        return filename;
    }

    @Override
    protected void onPostExecute(String file) {
        Log.d(TAG, "DATA SAVED TO " + filename);

        if (callback != null) {
            Callback call = callback.get();
            if (call != null) {
                // The filename is passed as the event name. When the callback is
                // CacheMemDiskNet.Request, its type is already NET_TO_DISK, so the call only logs.
                call.callbackFxn(filename, resource);
            }
        }

        callback.clear();
        callback = null;
        filename = null;
        resource = null;
    }
}

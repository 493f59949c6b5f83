/*
 * Offers one shared image-loading entry point. Its createRequest builds requests that load a URL
 * into an ImageView and report success or failure through a callback. getInstance creates the
 * instance once and replaces its weak context reference on every call.
 */
package com.privolor.task;

import android.content.Context;
import android.widget.ImageView;

import com.privolor.feature.Config;

import java.lang.ref.WeakReference;

//to switch image loading lib
public class ImageTaskLoader {

    private WeakReference<Context> contextRef;

    public interface ImageTaskCallback
    {
        void onSuccess();
        void onError();
    }


    public interface ImageTaskRequest
    {
         void loadInto(ImageView view, ImageTaskCallback callback);
         ImageTaskRequest setTag(Object tag);
         void start();
    }



    private static ImageTaskLoader instance;
    protected ImageTaskLoader(Context context) {
    }

    public static ImageTaskLoader getInstance(Context context) {
        if (instance == null) {
            instance = Config.IMAGE_TASK_PICASSO.isEnabled() ? new PicassoImageTaskLoader(context) : new PicassoImageTaskLoader(context);

        }
        // Runs on every call, so the reference always points at the most recent caller's context.
        instance.contextRef = new WeakReference<Context>(context);
        return instance;
    }

     public ImageTaskRequest createRequest(final String url)
    {
       // throw null raises a NullPointerException, so a working request comes only from a subclass
       // override.
       throw null;
    }




}

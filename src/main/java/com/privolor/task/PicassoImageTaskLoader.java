/*
 * Supplies Picasso-backed requests. Each createRequest call wraps Picasso's global instance
 * loading the given URL in a new PicassoImageRequest.
 */
package com.privolor.task;

import android.content.Context;
import android.util.Log;

import com.squareup.picasso.Picasso;

public class PicassoImageTaskLoader extends ImageTaskLoader {


    /**
     * Holds only the most recent request, because each createRequest overwrites it.
     */
    private PicassoImageRequest request;

    public PicassoImageTaskLoader(Context context) {
        super(context);
    }


    @Override
    public ImageTaskRequest createRequest(final String url) {
        Log.d("ImageTask", "load " + url);
         request = new PicassoImageRequest(Picasso.get().load(url));
         return request;
    }


}

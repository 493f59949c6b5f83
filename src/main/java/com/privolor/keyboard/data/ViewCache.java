package com.privolor.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

/**
 * ViewCache is a SoftCache for <code>android.view.View</code> based views.
 */
public abstract class ViewCache extends SoftCache<View>{

    /**
     * Build a new Cache for a View
     */
    public ViewCache(Class<View> classType)
    {
        // Callers pass View.class; SoftCache uses it to cast items taken from the cache.
        super(classType);
    }

    @Override
    public abstract View runWhenCacheEmpty(ViewGroup parent);

}

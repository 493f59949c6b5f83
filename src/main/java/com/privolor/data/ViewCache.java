/*
 * Specialises the soft cache to Android views; subclasses build a new view when the cache misses.
 */
package com.privolor.data;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewCache extends SoftCache<android.view.View> {

    public ViewCache(Class<View> classType) {
        super(classType);
    }

    @Override
    public abstract View runWhenCacheEmpty(ViewGroup parent);
}

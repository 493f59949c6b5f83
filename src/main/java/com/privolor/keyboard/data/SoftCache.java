package com.privolor.keyboard.data;

import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Stack;

/**
 * SoftCache keeps recycled items behind soft references, so they can be reused until the
 * garbage collector clears them. This way, every time an item is re-used (scrolling list view for instance),
 * it will not be re-created if already present and available in cache
 */
public abstract class SoftCache<T> {

    /**
     * Last in, first out: the most recently stored item is handed out first. Entries whose
     * referent was cleared still count in count().
     */
    private Stack<Reference<T>> mRecyclingStack;
    final Class<T> classType;

    /**
     * Build a new Cache for the given type
     */
    public SoftCache(Class<T> classType) {
        this.classType = classType;
        mRecyclingStack = new Stack<Reference<T>>();
    }

    /**
     * Return the number of cached objects
     */
    public int count() {
        return mRecyclingStack.size();
    }

    /**
     * Add the provided item to the cache
     */
    public void put(T view) {
        // The cache holds no strong reference, so the garbage collector may clear the item at any
        // point after this.
        mRecyclingStack.push(new SoftReference<T>(view));
    }

    /**
     * Return a item from the cache.
     * <p/>
     * If the cache is empty or the cached item was already collected,
     * <code>runWhenCacheEmpty</code> is used to create a new one.
     *
     * @param parent The parent of the view
     * @return The cached or newly created item
     */
    public T get(ViewGroup parent) {
        T res = null;

        if (mRecyclingStack.isEmpty()) {
            res = runWhenCacheEmpty(parent);
        } else {

            // Popping drops the entry whether or not it was cleared, so items must be put back to
            // be reused again.
            SoftReference<T> ref = (SoftReference) mRecyclingStack.pop();
            T cached = ref.get();
            if (cached == null) {
                res = runWhenCacheEmpty(parent);
            } else {
                res = classType.cast(cached);
            }
        }

        return res;

    }

    /**
     * Create a new item when none can be taken from the cache
     */
    public abstract T runWhenCacheEmpty(ViewGroup parent);
}

/*
 * Pools reusable items behind soft references in a last-in, first-out stack. put pushes an item,
 * and get pops the most recent one. When the stack is empty or the popped reference has been
 * cleared, get asks the subclass's runWhenCacheEmpty to build a new item. count includes
 * references that have already been cleared.
 */
package com.privolor.data;

import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Stack;

public abstract class SoftCache<T> {
    final Class<T> classType;
    private Stack<Reference<T>> mRecyclingStack;

    public SoftCache(Class<T> classType) {
        this.classType = classType;
        mRecyclingStack = new Stack<>();
    }

    public int count() {
        return mRecyclingStack.size();
    }

    public T get(ViewGroup parent) {
        T view;
        if (mRecyclingStack.isEmpty()) {
            view = runWhenCacheEmpty(parent);
        } else {
            Reference<T> reference = mRecyclingStack.pop();
            // A null here means the garbage collector cleared the reference, so the slot is
            // discarded and a new item is built.
            T cached = reference.get();
            if (cached == null)
                view = runWhenCacheEmpty(parent);
            else {
                view = classType.cast(cached);
            }
        }
        return view;
    }

    public void put(T item) {
        mRecyclingStack.push(new SoftReference<>(item));
    }

    public abstract T runWhenCacheEmpty(ViewGroup parent);
}

/*
 * Keeps at most one Bundle per class key; saving again for the same class replaces the previous
 * Bundle, and onLoad returns null when none was saved.
 */
package com.privolor.data;

import android.os.Bundle;

import java.util.HashMap;

public class BundleMap {

    private HashMap<Class, Bundle> savedBundles = new HashMap<>();

    public void onSave(Class clazz, Bundle bundle) {
        savedBundles.put(clazz, bundle);
    }

    public Bundle onLoad(Class clazz) {
        return savedBundles.get(clazz);
    }

    public void onClear() {
        savedBundles.clear();
    }
}

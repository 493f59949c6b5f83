/*
 * Keeps one Bundle per class key in memory: saving again for a class replaces its entry, and
 * loading a class never saved returns null.
 */
package com.privolor.keyboard.data;

import android.os.Bundle;

import java.util.HashMap;

public class BundleMap {

    private HashMap<Class, Bundle> savedBundles = new HashMap<>();

    public void onSave(Class c, Bundle b) {
        savedBundles.put(c, b);
    }

    public Bundle onLoad(Class c) {
        return savedBundles.get(c);
    }

    public void onClear() {
        savedBundles.clear();
    }
}

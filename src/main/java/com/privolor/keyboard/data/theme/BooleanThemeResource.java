/*
 * Reads an integer resource and exposes it as a boolean, filed with the integer entries of a
 * ThemeResourceFile.
 */
package com.privolor.keyboard.data.theme;

import android.content.res.Resources;

public class BooleanThemeResource extends IntegerThemeResource {
    private static final String TAG = "IntegerThemeResource";
    public transient boolean is;

    public BooleanThemeResource(String name) {
        super(name);
    }

    public boolean getBoolean(Resources resources, String keyboardPackage) {
        is = super.getValue(resources, keyboardPackage) != 0;
        return is;
    }

    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.integers.add(this);
    }

}

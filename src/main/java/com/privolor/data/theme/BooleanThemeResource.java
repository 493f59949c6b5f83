/*
 * Integer theme value read as a boolean, where any nonzero integer means true (2 gives true, 0
 * gives false); it is registered in the resource file's integers list like a plain integer.
 */
package com.privolor.data.theme;

import android.content.res.Resources;

public class BooleanThemeResource extends IntegerThemeResource {
    private static final String TAG = "IntegerThemeResource";
    public transient boolean is;


    public BooleanThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.integers.add(this);
    }

    public boolean getBoolean(Resources resources, String packageName) {
        int intValue = super.getValue(resources, packageName);
        is = intValue !=0;
        return is;
    }
}

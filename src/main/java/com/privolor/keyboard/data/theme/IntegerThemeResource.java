/*
 * Holds one integer resource, read by name from a package's Resources or copied from a same-named
 * integer in a parsed map; BooleanThemeResource builds on it.
 */
package com.privolor.keyboard.data.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public class IntegerThemeResource extends BaseThemeResource {
    private static final String TAG = "IntegerThemeResource";
    public int value;

    public IntegerThemeResource(String name) {
        super(name);
    }

    public String getResourceType() {
        return "integer";
    }

    public int getValue(Resources resources, String keyboardPackage) {
        try {
            // When the lookup fails, the error is logged and the earlier value, 0 if never set, is
            // returned.
            value = resources.getInteger(readResourceId(resources, keyboardPackage));
            Log.d(TAG, "found integer " + value);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }

    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.integers.add(this);
    }

    public boolean applyValue(HashMap<String, BaseThemeResource> parsedValuesMap) {
        BaseThemeResource baseThemeResource = parsedValuesMap.get(resourceName);
        // instanceof also accepts BooleanThemeResource entries, which ThemeResourceFile files
        // under integers. The same name with another type throws, and an absent name returns
        // false.
        if (baseThemeResource instanceof IntegerThemeResource) {
            this.value = ((IntegerThemeResource) baseThemeResource).value;
            return true;
        } else if (baseThemeResource != null)
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + baseThemeResource.getClass());
        return false;
    }
}

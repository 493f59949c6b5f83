/*
 * Base for named theme values that are looked up in another package's Resources by name and type.
 * A subclass supplies the type, readResourceId looks up and caches the id, applyResourceId can
 * preset ids from a map, and applyValue copies a value parsed elsewhere under the same name.
 */
package com.privolor.keyboard.data.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public abstract class BaseThemeResource {
    public String resourceName;
    public transient int resourceId;
    public transient String packageName;
    public static final boolean DEBUG = true;
    private static final String TAG = "BaseThemeResource";

    public BaseThemeResource(String name) {
        resourceName = name;
    }

    public int readResourceId(Resources resources, String keyboardPackage) {
        // A nonzero id is cached, but getIdentifier yields 0 for an unknown name, so a miss is
        // looked up again on every call.
        if (resourceId != 0)
            return resourceId;
        resourceId = resources.getIdentifier(resourceName, getResourceType(), keyboardPackage);
        return resourceId;
    }

    public void applyResourceId(HashMap<String, Integer> foundResourceIdMap) {
        if (foundResourceIdMap.containsKey(resourceName)) {
            resourceId = foundResourceIdMap.get(resourceName);
            Log.d(TAG, "applyResourceId for " + resourceName + " is " + resourceId);
        }
    }

    public abstract String getResourceType();

    /**
     * The default adds nothing, so drawable and movie resources, which don't override it, never
     * enter a ThemeResourceFile.
     */
    public void addTo(ThemeResourceFile resourceFile) {
    }

    public abstract boolean applyValue(HashMap<String, BaseThemeResource> parsedValuesMap);
}

/*
 * Holds one named string value of a theme. The value is read from a theme package's Resources by
 * getValue, or copied by applyValue from a same-named entry of a resource map. The resource
 * registers itself in a ThemeResourceFile through addTo.
 */
package com.privolor.data.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public class StringThemeResource extends BaseThemeResource {
    private static final String TAG = "StringThemeResource";
    public String value;

    public StringThemeResource(String name) {
        super(name);
    }

    public StringThemeResource(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public void addTo(ThemeResourceFile target) {
        // target.strings must already exist, as after init() or getMap(), or this throws
        // NullPointerException.
        target.strings.add(this);
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> originalResourceMap) {
        // A name missing from the map leaves value unchanged and returns false. A same-named entry
        // of another type throws instead of being skipped.
        boolean applied = false;
        Object obj = originalResourceMap.get(resourceName);
        if (obj instanceof StringThemeResource) {
            applied = true;
            value = ((StringThemeResource) obj).value;
            Log.d(TAG, "applyValue " + value + " for " + resourceName);
        } else if (obj != null) {
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + obj.getClass());
        }
        return applied;
    }

    @Override
    public String getResourceType() {
        return "string";
    }

    public String getValue(Resources res, String packageName) {
        try {
            int resId = readResourceId(res, packageName);
            value = res.getString(resId);
            Log.d(TAG, "found string " + value);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }
}

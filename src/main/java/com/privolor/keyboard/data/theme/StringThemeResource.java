/*
 * Holds one string resource, read by name from a package's Resources or copied from a same-named
 * string in a parsed map; the two-argument constructor presets a value.
 */
package com.privolor.keyboard.data.theme;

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

    public String getResourceType() {
        return "string";
    }

    public String getValue(Resources resources, String keyboardPackage) {
        try {
            // If the lookup fails, the error is logged and the preset or earlier value is
            // returned, which is null when none was set.
            value = resources.getString(readResourceId(resources, keyboardPackage));
            Log.d(TAG, "found string " + value);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }

    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.strings.add(this);
    }

    public boolean applyValue(HashMap<String, BaseThemeResource> parsedValuesMap) {
        BaseThemeResource baseThemeResource = parsedValuesMap.get(resourceName);
        // Returns true when the map holds a string under this name and false when the name is
        // absent, and throws when the name belongs to another resource type.
        if (baseThemeResource instanceof StringThemeResource) {
            this.value = ((StringThemeResource) baseThemeResource).value;
            return true;
        } else if (baseThemeResource != null)
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + baseThemeResource.getClass());
        return false;
    }
}

/*
 * Holds one color resource: getValue reads it by name from the keyboard package's Resources, and
 * applyValue takes it instead from a same-named entry of a parsed map.
 */
package com.privolor.keyboard.data.theme;

import android.content.res.Resources;
import android.util.Log;

import com.privolor.keyboard.logging.Logger;

import java.util.HashMap;

public class ColorThemeResource extends BaseThemeResource {
    private static final String TAG = "ColorThemeResource";
    public int value;

    public ColorThemeResource(String name) {
        super(name);
    }

    public String getResourceType() {
        return "color";
    }

    public int getValue(Resources resources, String keyboardPackage) {
        // Every exception is caught and logged, so a failed lookup returns whatever value was held
        // before, 0 if none was ever set.
        try {
            value = resources.getColor(readResourceId(resources, keyboardPackage));
            Log.d(TAG, "getValue color 0x" + Integer.toHexString(value) + " for name " + resourceName);
        } catch (Exception e) {
            Logger.logException(e);
            Log.e(TAG, "getValue couldn't get color for resource name " + resourceName + " " + e.getMessage());
        }
        return value;
    }

    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.colors.add(this);
    }

    /**
     * Returns true when the map has a color under this name and false when the name is absent, and
     * throws when the name belongs to another resource type.
     */
    public boolean applyValue(HashMap<String, BaseThemeResource> parsedValuesMap) {
        BaseThemeResource baseThemeResource = parsedValuesMap.get(resourceName);
        if (baseThemeResource instanceof ColorThemeResource) {
            this.value = ((ColorThemeResource) baseThemeResource).value;
            return true;
        } else if (baseThemeResource != null)
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + baseThemeResource.getClass());
        return false;
    }
}

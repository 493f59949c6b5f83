/*
 * Integer theme value, also the base of the boolean variant, filled from a same-named entry of
 * another resource set or from the app's integer resource, and kept in the resource file's
 * integers list.
 */
package com.privolor.data.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public class IntegerThemeResource extends BaseThemeResource {
    private static final String TAG = "IntegerThemeResource";
    public int value;


    public IntegerThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.integers.add(this);
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> resource2DataDict) {
        BaseThemeResource baseThemeResource = resource2DataDict.get(resourceName);
        if (baseThemeResource instanceof IntegerThemeResource) {
            value = ((IntegerThemeResource) baseThemeResource).value;
            return true;
        }else if(baseThemeResource!=null){
            throw new RuntimeException("ups, same resource name but incorrect type "+resourceName+" baseThemeResource "+baseThemeResource.getClass());
        }
        return false;
    }

    @Override
    public String getResourceType() {
        return "integer";
    }

    /**
     * A missing resource is logged and the previous value is returned, 0 if never set; the id
     * found is cached by the base class.
     */
    public int getValue(Resources r, String packageName) {
        try {
            value = r.getInteger(readResourceId(r, packageName));
            Log.d(TAG, "found integer " + value);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }

}

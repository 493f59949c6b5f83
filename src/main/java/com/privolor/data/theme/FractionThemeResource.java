/*
 * Fraction theme value held as a float, filled either from a same-named entry of another resource
 * set or from the app's fraction resource.
 */
package com.privolor.data.theme;

import android.content.res.Resources;

import java.util.HashMap;

public class FractionThemeResource extends BaseThemeResource {
    public float value;

    public FractionThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.fractions.add(this);
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> resource2DataDict) {
        BaseThemeResource baseThemeResource = resource2DataDict.get(resourceName);
        if (baseThemeResource instanceof FractionThemeResource) {
            value = ((FractionThemeResource) baseThemeResource).value;
            return true;
        }else if(baseThemeResource!=null){
            throw new RuntimeException("ups, same resource name but incorrect type "+resourceName+" baseThemeResource "+baseThemeResource.getClass());
        }
        return false;
    }

    public float get() {
        return value;
    }

    @Override
    public String getResourceType() {
        return "fraction";
    }

    public float getValue(Resources r, String packageName) {
        try {
            // A base and parent multiplier of 1 return the raw fraction, so 50% and 50%p both give
            // 0.5. A missing resource keeps the previous value, 0 if never set.
            value = r.getFraction(readResourceId(r, packageName), 1, 1);
        } catch (Resources.NotFoundException e) {
        }
        return value;
    }
}

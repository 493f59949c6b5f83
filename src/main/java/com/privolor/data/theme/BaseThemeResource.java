/*
 * Base for a named theme value that is resolved to an Android resource id, either from a
 * name-to-id map through applyResourceId or lazily by name through readResourceId, and then filled
 * from another resource set by the subclass's applyValue. The id is cached in resourceId, so once
 * it is nonzero no later lookup runs. resourceId and packageName are transient, so serialization
 * skips them and keeps only resourceName and the subclass's values.
 */
package com.privolor.data.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public abstract class BaseThemeResource {
    private static final String TAG = "BaseThemeResource";
    public static final boolean DEBUG = true;

    public String resourceName;
    public transient int resourceId;

    public transient String packageName;

    public BaseThemeResource(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Does nothing by default; subclasses register themselves in a list of the resource file.
     */
    public void addTo(ThemeResourceFile resourceFile){
    }

    /**
     * The id is overwritten only when the map holds this name; otherwise any earlier id is kept.
     */
    public void applyResourceId(HashMap<String, Integer> resource2idDict) {
        if(resource2idDict.containsKey(resourceName)) {
            resourceId = resource2idDict.get(resourceName);
            Log.d(TAG, "applyResourceId for "+resourceName+" is "+resourceId);
        }
    }

    public abstract boolean applyValue(HashMap<String, BaseThemeResource> resource2DataDict);

    /**
     * getIdentifier returns 0 when nothing matches, and that 0 is stored, so an unresolved name is
     * looked up again on every call.
     */
    public int readResourceId(Resources resources, String packageName) {
        if (this.resourceId != 0) {
            return this.resourceId;
        }
        int id = resources.getIdentifier(resourceName, getResourceType(), packageName);
        this.resourceId = id;
        return this.resourceId;
    }

    public abstract String getResourceType();

    public void release(){

    }
}

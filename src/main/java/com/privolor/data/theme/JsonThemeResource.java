/*
 * Theme value whose content is a JSON document parsed into a JsonLoader object, with the class
 * chosen by resource name from a fixed table. It is read either from an app raw resource or from a
 * local file in a name-to-file map, passing false for the resource path and true for the file path
 * as the last argument to loadFromJson. Any failure leaves data null, and applyValue never takes
 * part.
 */
package com.privolor.data.theme;

import android.content.res.Resources;
import android.util.Log;

import com.privolor.keyboard.woke.JsonLoader;
import com.privolor.keyboard.woke.WokeConfig;

import java.io.File;
import java.util.HashMap;

import app.util.FileUtils;

public class JsonThemeResource<T extends JsonLoader> extends BaseThemeResource {

    private static final String TAG = "JsonThemeResource";

    /**
     * Only woke_config has an entry; for any other name the class is null, so a load ends with
     * data null.
     */
    private static final HashMap<String, Class> RESNAME22CLASS_DICT = new HashMap() {
        {
            put("woke_config", WokeConfig.class);

        }
    };

    /**
     * Transient, so it is rebuilt by load rather than serialized.
     */
    private transient T data;

    public JsonThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> resource2DataDict) {
        return false;
    }

    /**
     * An id of 0, from an unresolved name, clears data without reading anything; otherwise the
     * whole raw stream is read and parsed into a new instance.
     */
    private void doLocalLoad(Resources resources, String packageName, Class clazz) throws Exception {
        int resourceId = readResourceId(resources, packageName);
        if (resourceId == 0) {
            data = null;
        } else {
            String json = FileUtils.readStreamAsString(resources.openRawResource(resourceId));
            data = (T)clazz.newInstance();
            data.loadFromJson(json, packageName, false);

            Log.d(TAG, "resid " + resourceId + " src:\n" + json);
        }
    }

    private void doLocalLoad(File file, String packageName, Class clazz) throws Exception {
        // Cleared first so that a null, missing or directory path leaves no earlier object behind.
        data = null;
        if (file == null) {
            return;
        }
        if (file.exists() && !file.isDirectory()) {
            String json = FileUtils.readFileAsString(file);
            data = (T)clazz.newInstance();
            data.loadFromJson(json, packageName, true);

            Log.d(TAG, "fpath " + file + " src:\n" + json);
        }
    }

    public T get() {
        return data;
    }

    @Override
    public String getResourceType() {
        return "raw";
    }

    /**
     * Any exception, such as from a null class or a parse error, is printed and leaves data null.
     */
    public void load(Resources resources, String packageName) {
        //read json from local res
        Class clazz = RESNAME22CLASS_DICT.get(resourceName);
        try {
            doLocalLoad(resources,
                            packageName,
                            clazz);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
    }

    /**
     * Same as the resource path, but the file is looked up by this name in the map; an absent name
     * gives a null file and data null.
     */
    public void load(HashMap<String, File> resourceName2file, String packageName) {
        //read json from local file

        Class clazz = RESNAME22CLASS_DICT.get(resourceName);
        try {
            doLocalLoad(resourceName2file.get(resourceName),
                    packageName,
                    clazz);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
    }
}

/*
 * Refers to a raw video resource. readUri builds an android.resource URI from the resolved id, and
 * copy writes the raw bytes into a package directory under a fixed file name.
 */
package com.privolor.keyboard.data.theme;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import at.aau.itec.android.mediaplayer.k;

import java.io.File;
import java.util.HashMap;

public class MovieRawThemeResource extends BaseThemeResource {
    private static final String TAG = "MovieResource";

    public Uri uri;

    public MovieRawThemeResource(String name) {
        super(name);
    }

    public String getResourceType() {
        return "raw";
    }

    public Uri readUri(Resources resources, String keyboardPackage) {
        try {
            int movieId = readResourceId(resources, keyboardPackage);
            // An unresolved id gives a null uri. For the two listed package names the authority is
            // a fixed package rather than keyboardPackage.
            uri = movieId == 0 ? null : new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(keyboardPackage.equals("wave.keyboard.green") || keyboardPackage.equals("wave.keyboard.white") ? "com.privolor.keyboard" : keyboardPackage)
                    .path(Integer.toString(movieId)).build();
            Log.d(TAG, "movieUri " + uri + " movieId " + movieId);
        } catch (Resources.NotFoundException e) {
        }
        return uri;
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> parsedValuesMap) {
        return false;
    }

    public boolean copy(Resources resources, File keyboardPackageDirectory) {
        long start = System.currentTimeMillis();
        // Every movie is written under the same name, so copying a second movie into one directory
        // targets the same file.
        File copy = new File(keyboardPackageDirectory, "anim.mp4");
        // resourceId is read directly rather than through readResourceId, so readUri or
        // applyResourceId must have set it first; unlike DrawableThemeResource.copy, a failure to
        // open the resource isn't caught here.
        Exception e = k.a(resources.openRawResource(resourceId), copy);
        if (e != null)
            return false;
        Log.d(TAG, "finished copying movie in " + (System.currentTimeMillis() - start) + "ms");
        return true;
    }

}

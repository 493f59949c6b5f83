/*
 * Loads a theme image either from a package's Resources by name or from an image file chosen by
 * resource name, and can write the image's raw bytes back out to a directory. An optional
 * alternate resource forms a fallback chain: loading, id assignment and drawable() all consult it
 * when this resource has nothing. File loading decodes the image for the current screen density
 * and, for nine-patch images, rescales the stored padding to match. The last loaded image is kept
 * in the drawable field.
 */
package com.privolor.keyboard.data.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.Log;

import at.aau.itec.android.mediaplayer.k;

import com.privolor.keyboard.graphics.NinePatchChunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableThemeResource extends BaseThemeResource {
    /**
     * Reused across loads to receive the loaded drawable's padding, and cleared before each
     * getPadding call so values from an earlier load can't carry over.
     */
    Rect mPositionTextNinePatch = new Rect();
    /**
     * Fallback used when this resource's own image can't be found; it may have an alternate of its
     * own.
     */
    protected DrawableThemeResource alternateResource;
    protected Drawable drawable;
    private static final String TAG = "DrawableThemeResource";

    public DrawableThemeResource(String name) {
        super(name);
    }

    public DrawableThemeResource setAlternate(DrawableThemeResource alternateDrawableThemeResource) {
        alternateResource = alternateDrawableThemeResource;
        return this;
    }

    public Drawable drawable() {
        // Falls back only to the alternate's drawable field, one level deep, and never to that
        // alternate's own alternate.
        return drawable != null ? drawable : (alternateResource != null ? alternateResource.drawable : null);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public String getResourceType() {
        return "drawable";
    }

    public Drawable loadFrom(Resources resources, String keyboardPackage) {
        try {
            // getDrawable throws NotFoundException for an id of 0, which sends an unknown name on
            // to the alternate.
            drawable = resources.getDrawable(readResourceId(resources, keyboardPackage));
            Log.d(TAG, "got drawable " + drawable.getClass().getSimpleName() + " for " + resourceName);
        } catch (Resources.NotFoundException e) {
            if (alternateResource != null)
                return alternateResource.loadFrom(resources, keyboardPackage);
        }
        return drawable;
    }

    @Override
    public void applyResourceId(HashMap<String, Integer> foundResourceIdMap) {
        // Names absent from the map leave the current id alone, and the same map is then applied
        // down the alternate chain.
        if (foundResourceIdMap.containsKey(resourceName)) {
            resourceId = foundResourceIdMap.get(resourceName);
        }
        if (alternateResource != null) {
            alternateResource.applyResourceId(foundResourceIdMap);
        }
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> parsedValuesMap) {
        // Drawables have no parsed value to copy, so this always reports that nothing was applied.
        return false;
    }

    public boolean loadFrom(HashMap<String, File> resourceNameToFileMap, Context ctx, boolean ninePatch) {
        if (DEBUG)
            Log.d(TAG, "loadFrom START " + resourceName + (ninePatch ? " ninePatch " : " png"));
        boolean isLoaded = false;
        File f = null;
        // isLoaded becomes true as soon as a file exists for the name, even if decoding then
        // fails, because decode errors are caught and only printed.
        if (resourceNameToFileMap.containsKey(resourceName)) {
            f = resourceNameToFileMap.get(resourceName);
            if (ninePatch)
                loadNinePatchFrom(ctx, f);
            else
                loadPNGFrom(ctx, f);
            isLoaded = true;
        } else {
            if (DEBUG)
                Log.d(TAG, "loadFrom END " + resourceName + " not " + (ninePatch ? " ninePatch " : "png"));
            if (alternateResource != null)
                isLoaded = alternateResource.loadFrom(resourceNameToFileMap, ctx, ninePatch);
        }
        return isLoaded;
    }

    private void loadPNGFrom(Context ctx, File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();

        options.inScreenDensity = dm.densityDpi;
        options.inTargetDensity = dm.densityDpi;
        // The file is treated as 240 dpi art and scaled to the screen density, so at 480 dpi an
        // image 100 pixels wide decodes 200 pixels wide.
        options.inDensity = 240;

        try {
            FileInputStream fis = new FileInputStream(f);
            Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            Drawable drawable = new BitmapDrawable(ctx.getResources(), bm);

            mPositionTextNinePatch.bottom = 0;
            mPositionTextNinePatch.right = 0;
            mPositionTextNinePatch.top = 0;
            mPositionTextNinePatch.left = 0;

            drawable.getPadding(mPositionTextNinePatch);
            if (DEBUG)
                Log.d(TAG, "load() bitmap " + resourceName + " drawable " + drawable + " padding "
                        + " l " + mPositionTextNinePatch.left + " t " + mPositionTextNinePatch.top + " r " + mPositionTextNinePatch.right + " b " + mPositionTextNinePatch.bottom);
            this.drawable = drawable;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadNinePatchFrom(Context ctx, File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();

        options.inScreenDensity = dm.densityDpi;
        options.inTargetDensity = dm.densityDpi;
        options.inDensity = 240;    // for 9patch we are using hdpi drawables scaled to default display DPI

        // Ratio of the screen density to 160 dpi: 0.00625 × 480 = 3.0, so at 480 dpi a chunk
        // padding of 4 pixels becomes 12.
        float densityRatio = 0.00625F * dm.densityDpi;

        try {
            FileInputStream fis = new FileInputStream(f);
            Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // A file that can't be decoded leaves drawable unchanged.
            if (bm == null)
                return;

            byte[] c = bm.getNinePatchChunk();
            Drawable drawable = null;
            // Without a valid chunk the bitmap is wrapped as a plain BitmapDrawable, which has no
            // stretchable regions.
            if (NinePatch.isNinePatchChunk(c)) {

                NinePatchChunk ninePatchChunk = NinePatchChunk.parse(c);
                Rect padding;
                // When the chunk can't be parsed, padding starts as an empty Rect, so scaling
                // leaves it at zero.
                if (ninePatchChunk != null)
                    padding = ninePatchChunk.padding;
                else
                    padding = new Rect();

                // Compound assignment truncates each scaled side back to int, so 3 × 1.5 becomes
                // 4, and it changes the parsed chunk's Rect in place.
                padding.left *= densityRatio;
                padding.top *= densityRatio;
                padding.right *= densityRatio;
                padding.bottom *= densityRatio;
                // The raw chunk bytes are passed on unchanged; only the padding given to
                // NinePatchDrawable is scaled.
                drawable = new NinePatchDrawable(bm, c, padding, null);
                if (DEBUG)
                    Log.d(TAG, "load() ninepatch " + resourceName + " has padding l " + padding.left + " t " + padding.top + " r " + padding.right + " b " + padding.bottom);
            } else {
                drawable = new BitmapDrawable(ctx.getResources(), bm);
                Log.e(TAG, "load() ninepatch " + resourceName + " no ninepatch chunk found, made bitmap drawable ");
            }

            mPositionTextNinePatch.bottom = 0;
            mPositionTextNinePatch.right = 0;
            mPositionTextNinePatch.top = 0;
            mPositionTextNinePatch.left = 0;

            drawable.getPadding(mPositionTextNinePatch);
            if (DEBUG) {
                Log.d(TAG, "load() 9patch " + resourceName + " drawable " + drawable + " padding "
                        + " l " + mPositionTextNinePatch.left + " t " + mPositionTextNinePatch.top + " r " + mPositionTextNinePatch.right + " b " + mPositionTextNinePatch.bottom);

                Log.d(TAG, "load() 9patch " + resourceName + " w " + drawable.getIntrinsicWidth() + " h " + drawable.getIntrinsicHeight());
            }
            this.drawable = drawable;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean copy(Resources resources, File keyboardPackageDirectory) {
        // Uses this resource's own drawable, id and name; subclasses pass other combinations to
        // the protected overload.
        return copy(resources, keyboardPackageDirectory, drawable, resourceId, resourceName);
    }

    protected boolean copy(Resources resources, File keyboardPackageDirectory, Drawable drawableToCopy, int resourceIdToCopy, String resourceNameToCopy) {
        // The extension follows the drawable held in memory, so a NinePatchDrawable is saved as
        // .9.png and anything else, null included, as .png.
        String extension = drawableToCopy instanceof NinePatchDrawable ? ".9.png" : ".png";
        String name = resourceNameToCopy + extension;
        InputStream is;
        try {
            is = resources.openRawResource(resourceIdToCopy);
        } catch (Exception e) {
            Log.e(TAG, "resource " + resourceNameToCopy + " has no id ");
            return false;
        }
        File copy = new File(keyboardPackageDirectory, name);
        // Any non-null result from k.a counts as a failed copy.
        Exception e = k.a(is, copy);
        if (e != null) {
            Log.e(TAG, "couldn't copy to " + copy.getAbsolutePath());
            return false;
        }
        return true;
    }
}

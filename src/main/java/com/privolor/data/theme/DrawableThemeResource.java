/*
 * Drawable theme value that can be filled in three ways: from app resources by id, from a map of
 * resource names to local image files decoded as plain PNG or nine-patch, or directly by
 * setDrawable. Each resource can chain an alternate that is tried when its own source gives
 * nothing, and drawable() falls back to the alternate's drawable. The result can be written out by
 * copying the raw resource bytes or by re-encoding the drawable as PNG or JPEG. release clears the
 * drawable and its callback along the alternate chain.
 */
package com.privolor.data.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.util.MediaUtils;
import app.util.NinePatchChunk;

public class DrawableThemeResource extends BaseThemeResource {
    private static final String TAG = "DrawableThemeResource";

    /**
     * Null until a load path or setDrawable supplies one.
     */
    protected Drawable drawable;

    /**
     * Fallback consulted by the load methods and by drawable(); alternates can chain further.
     */
    protected DrawableThemeResource alternateResource;

    /**
     * Reused scratch rect that holds the padding read back from the last drawable loaded from a
     * file.
     */
    Rect mPositionTextNinePatch = new Rect();
    /**
     * Format copyDrawable writes; copyDrawable switches it to 9.png for nine-patch drawables, and
     * it stays that way on later calls.
     */
    protected String fileExtension = "png";
    /**
     * Optional target size passed to MediaUtils.toBitmap; null unless setSize is called.
     */
    protected Pair<Integer, Integer> size = null;


    public DrawableThemeResource(String resourceName) {
        super(resourceName);
    }

    /**
     * The stream is closed even if decoding throws. A missing file is rethrown unchecked, and any
     * other failure shows a toast and returns a solid color placeholder.
     */
    public static Drawable loadFromUri(Context context, Uri fileUri) {
        Drawable drawable;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            try {
                drawable = Drawable.createFromStream(inputStream, fileUri.toString());
            } finally {
                if (inputStream != null) inputStream.close();
            }

        } catch (Exception e) {
            if(e instanceof FileNotFoundException)
                throw new RuntimeException("can't find uri "+fileUri);
            Toast.makeText(context, "Error loading from uri ", Toast.LENGTH_SHORT).show();
            //hot pink will high-light a GUI issue real quick
            drawable = new ColorDrawable(Color.parseColor("#FF69B4"));
        }
        return drawable;
    }

    /**
     * load ninepatch from LOCAL file.
     */
    private void loadNinePatchFrom(Context context, File diskFile) {
        // Pixels are treated as authored at DENSITY_HIGH and scaled to the screen density when
        // decoded; for example, on a 480 dpi screen a 100 px wide file decodes 200 px wide.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Resources resources = context.getApplicationContext().getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenDensity = displayMetrics.densityDpi;
        options.inTargetDensity = screenDensity;
        options.inScreenDensity = screenDensity;
        //this is 240dpi = HDPI
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(diskFile);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // An undecodable file leaves the current drawable unchanged.
            if (bitmap == null) {
                Log.e(TAG, "load() ninepatch "+resourceName+" could not decode "+diskFile);
                return;
            }
            //create a Drawable from it
            Drawable drawable;
            // getNinePatchChunk can return null, which isNinePatchChunk rejects, so such a file
            // becomes a plain bitmap drawable.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                // Return a NinePatchDrawable with the parsed padding data
                NinePatchChunk np = NinePatchChunk.parse(chunk);
                Rect padding;
                if (np != null) {
                    padding = np.padding;
                } else {
                    //needs an empty rect instead of null
                    padding = new Rect();
                }
                //scale the padding by 1.25, rounded
                {
                    // Worked example: padding 8 becomes (int)(1.25*8+0.5) = 10, and 3 becomes
                    // (int)(4.25) = 4; adding 0.5 before truncating rounds to the nearest int.
                    float patchDensity = 1.25f;
                    padding.left = (int) (patchDensity * padding.left + 0.5f);
                    padding.top = (int) (patchDensity * padding.top + 0.5f);
                    padding.right = (int) (patchDensity * padding.right + 0.5f);
                    padding.bottom = (int) (patchDensity * padding.bottom + 0.5f);
                }
                NinePatchDrawable npd = new NinePatchDrawable(bitmap, chunk, padding, null);
                drawable = npd;
                npd.setTargetDensity(screenDensity);

                if(DEBUG){Log.d(TAG, "load() ninepatch "+resourceName+
                        " has padding l "+padding.left+" t "+padding.top+" r "+padding.right+" b "+padding.bottom);}
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                Log.e(TAG, "load() ninepatch "+resourceName+" no ninepatch chunk found, made bitmap drawable ");
            }
            //reset and read the padding back from the drawable
            mPositionTextNinePatch.set(0,0,0,0);
            // Reads the padding the drawable actually reports, which is zero for the plain bitmap
            // branch.
            drawable.getPadding(mPositionTextNinePatch);

            if(DEBUG){Log.d(TAG, "load() 9patch "+
                    resourceName+" drawable "+drawable+
                    " padding  l "+ mPositionTextNinePatch.left+" t "+ mPositionTextNinePatch.top+" r "+ mPositionTextNinePatch.right+" b "+ mPositionTextNinePatch.bottom);}
            if(DEBUG){Log.d(TAG, "load() 9patch "+
                    resourceName+" w "+drawable.getIntrinsicWidth()+" h "+drawable.getIntrinsicHeight());}

            // Assigned only after decoding succeeds, so an I/O failure keeps the previous
            // drawable.
            this.drawable = drawable;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * load png from LOCAL file.
     */
    private void loadPNGFrom(Context context, File diskFile) {
        // Uses the same density scaling as the nine-patch loader.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Resources resources = context.getApplicationContext().getResources();
        int screenDensity = resources.getDisplayMetrics().densityDpi;
        options.inTargetDensity = screenDensity;
        options.inScreenDensity = screenDensity;
        //this is 240dpi = HDPI
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(diskFile);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            //create a Drawable from it
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            //reset and read the padding back from the drawable
            mPositionTextNinePatch.set(0,0,0,0);
            drawable.getPadding(mPositionTextNinePatch);

            if(DEBUG){Log.d(TAG, "load() bitmap "+resourceName+" drawable "+drawable+
                    " padding  l "+ mPositionTextNinePatch.left+" t "+ mPositionTextNinePatch.top+" r "+ mPositionTextNinePatch.right+" b "+ mPositionTextNinePatch.bottom);}

            this.drawable = drawable;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyResourceId(HashMap<String, Integer> resource2idDict) {
        // Unlike the base method, this logs nothing and also passes the map down the alternate
        // chain.
        if(resource2idDict.containsKey(resourceName)) {
            resourceId = resource2idDict.get(resourceName);
        }
        if(alternateResource!= null){alternateResource.applyResourceId(resource2idDict);}
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> resource2dataDict) {
        return false;
    }

    /**
     * Copies the raw bytes behind this resource's own id under its own name.
     */
    public boolean copy(Resources resources, File dstDir) {
        return copy(resources, dstDir, drawable, resourceId, resourceName);
    }

    /**
     * The name ends in .9.png when the drawable is a NinePatchDrawable and .png otherwise, so
     * key_bg becomes key_bg.9.png. A bad or zero id makes openRawResource throw, which gives
     * false, as does a non-null message from MediaUtils.copyStream.
     */
    protected boolean copy(Resources resources, File dstDir, Drawable drawable, int resourceId,  String resourceName) {
        boolean isNinePatch = drawable instanceof NinePatchDrawable;
        String file = resourceName+(isNinePatch?".9.png":".png");
        InputStream is;
        try {
            is = resources.openRawResource(resourceId);
        } catch (Exception e) {
            Log.e(TAG, "resource "+resourceName +" has no id ");
            return false;
        }
        File dstFile = new File(dstDir, file);
        String errorMsg = MediaUtils.copyStream(is, dstFile);
        if (errorMsg != null) {
            Log.e(TAG, "couldn't copy to " + dstFile.getAbsolutePath());
            return false;
        }
        return true;
    }

    protected boolean copy(File dstDir, Drawable drawable, int resourceId,  String resourceName) {
        boolean isNinePatch = drawable instanceof NinePatchDrawable;
        String file = resourceName+(isNinePatch?".9.png":".png");
        InputStream is = null;
        File dstFile = new File(dstDir, file);
        String errorMsg = MediaUtils.copyStream(is, dstFile);
        if (errorMsg != null) {
            Log.e(TAG, "couldn't copy to " + dstFile.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * Re-encodes the current drawable at the optional size into resourceName.extension, for
     * example bg with jpg gives bg.jpg. Nothing is written when the bitmap is null, yet true is
     * returned in every case.
     */
    public boolean copyDrawable(File externalThemeFolder) {
        Bitmap bitmap = MediaUtils.toBitmap(drawable, size);
        if (drawable instanceof NinePatchDrawable) {
            fileExtension = "9.png";
        }
        String filePath = externalThemeFolder.getAbsolutePath()+"/"+ resourceName +"."+ fileExtension;
        if ("png".equals(fileExtension) || "9.png".equals(fileExtension)) {
            File pngFile = new File(filePath);
            if (bitmap != null) MediaUtils.saveAsPng(bitmap, pngFile);
        }else if("jpg".equals(fileExtension)){
            File jpegFile = new File(filePath);
            if (bitmap != null) MediaUtils.saveAsJpeg(bitmap, jpegFile);
        }
        return true;
    }

    /**
     * Checks only one level: its own drawable, then the alternate's field directly, not the
     * alternate's drawable(), so deeper alternates are not reached here.
     */
    public Drawable drawable() {
        if(drawable !=null) {
            if (DEBUG) {
                Log.d(TAG, "returning drawable for " + resourceName);
            }
            return drawable;
        }
        if(alternateResource != null && alternateResource.drawable!=null){
            if (DEBUG) {
                Log.d(TAG, "returning alternate for " + resourceName);
            }
            return alternateResource.drawable;
        }
        return null;
    }

    @Override
    public String getResourceType() {
        return "drawable";
    }

    /**
     * load from the given resources, preferring the alternate resource
     */
    public Drawable loadFrom(Resources resources, String packageName) {
        if(alternateResource != null){
            Drawable alternateDrawable = alternateResource.loadFrom(resources, packageName);
            if(alternateDrawable != null){
                setDrawable(alternateDrawable);
                return drawable();
            }
        }
        try {
            // An unresolved name gives id 0, and getDrawable then throws NotFoundException. That
            // exception is swallowed, so the drawable held before, possibly null, is returned.
            Drawable drawable = resources.getDrawable(readResourceId(resources, packageName));
            setDrawable(drawable);
        } catch (Resources.NotFoundException e) {
        }
        return drawable;
    }

    /**
     * True as soon as the name is in the map, even if decoding then fails and leaves drawable
     * unset. Otherwise the alternate is tried with the same nine-patch flag, and the result is
     * false when there is none.
     */
    public boolean loadFrom(HashMap<String, File> resourceName2file, Context context, boolean isNinePatch){
        Log.d(TAG, "loadFrom START "+resourceName+(isNinePatch?" ninePatch ":" png"));
        boolean ok=false;
        if(resourceName2file.containsKey(resourceName)) {
            File file = resourceName2file.get(resourceName);
            if(isNinePatch){
                loadNinePatchFrom(context, file);
            }else{
                loadPNGFrom(context, file);
            }
            ok=true;
        }else{
            Log.d(TAG, "loadFrom END "+resourceName+" not "+(!isNinePatch?"png":" ninePatch "));
            //always try to load alternate
            if(alternateResource!=null){
                ok=alternateResource.loadFrom(resourceName2file, context, isNinePatch);
            }
        }
        return ok;
    }

    /**
     * Only the first name is used; the id is reset to 0 so readResourceId looks up the new name.
     */
    public void overrideResourceName(String... resourceNameAndResourceName2) {
        this.resourceName = resourceNameAndResourceName2[0];
        this.resourceId = 0;
    }

    @Override
    public void release() {
        // Clearing the callback drops the drawable's link back to any view it was attached to.
        if(drawable !=null){
            drawable.setCallback(null);
            drawable = null;
        }
        if(alternateResource != null){
            alternateResource.release();
        }
    }

    /**
     * Returns this so the call can be chained when the resource is created.
     */
    public DrawableThemeResource setAlternate(DrawableThemeResource drawableResource) {
        alternateResource = drawableResource;
        return this;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Accepts only the three formats copyDrawable can write; anything else throws.
     */
    public void setFileExtension(String fileExtension) {
        switch (fileExtension) {
            case "png":
            case "9.png":
            case "jpg":
                this.fileExtension = fileExtension;
                break;
            default:
                throw new RuntimeException("File extension unsupported " + fileExtension);
        }
    }

    public void setSize(Pair<Integer, Integer> size) {
        this.size = size;
    }

}

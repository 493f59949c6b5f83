/*
 * Loads typefaces from the app's fonts asset folder through a lazily created singleton that holds
 * the AssetManager. A separate static default typeface stays null until initDefaultTypeface has
 * run, so it must be called before getDefaultTypeface.
 */
package app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance;
    AssetManager assetManager;
    public static Typeface defaultTypeface;

    private FontManager(Context context) {
        this.assetManager = context.getAssets();
    }

    public static void initDefaultTypeface(AssetManager assetManager) {
        defaultTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Regular.ttf");
    }

    /**
     * Not synchronized; the first caller's Context supplies the asset manager, and later Context
     * arguments are ignored.
     */
    public static FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
        }
        return instance;
    }

    /**
     * Any failure to create the font, such as a missing file, returns the system default typeface
     * instead of throwing.
     */
    public Typeface loadTypeface(String fileName) {
        try {
            return Typeface.createFromAsset(this.assetManager, "fonts/" + fileName);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public Typeface getLightTypeface() {
        return loadTypeface("Roboto-Light.ttf");
    }

    public static Typeface getDefaultTypeface() {
        return defaultTypeface;
    }
}

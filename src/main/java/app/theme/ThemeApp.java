/*
 * Represents one keyboard theme and fills its ThemeResourceDict either from a folder of files
 * (resources.json plus images, nine-patches, json files and an mp4) or from an installed package's
 * resources. loadTheme is the entry point: it stores the context, then calls loadFromDirectory
 * when fromFile() is true, and otherwise reads drawables, prefs, sounds and animation frames from
 * the package. A folder load parses resources.json through loadProperties, which also binds the
 * SharedPreferences that resource loading reads. Once resources exist, applyLayerDrawables builds
 * the key background layers, and getters such as getKeyboardBackground fill missing drawables with
 * fallbacks on first use. release drops the dictionary, so the resource getters need another
 * loadTheme before use.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.data.App;
import com.privolor.data.IPreviewLoader;
import com.privolor.data.ISelectableCard;
import com.privolor.data.theme.BaseThemeResource;
import com.privolor.data.theme.DrawableThemeResource;
import com.privolor.data.theme.JsonThemeResource;
import com.privolor.data.theme.ThemeResourceDict;
import com.privolor.data.theme.ThemeResourceFile;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.sound.SoundPoolManager;
import com.privolor.ui.activity.ThemeEditorActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import app.logging.CrashLogger;
import app.settings.ThemeManager;
import app.util.Callback2;
import app.util.StringUtils;
import theme.KeyBackgroundRenderer;

/**
 * A keyboard theme, loaded either from an installed package or from a directory of files.
 */
public class ThemeApp extends App implements IPreviewLoader, ISelectableCard {
    /**
     * Typefaces cached by name for this theme; loadTheme clears it on every package load so fonts
     * from an earlier load are not reused.
     */
    public Hashtable<String, Typeface> typefaceCache = new Hashtable<>(5);
    /**
     * getEncodedName passes the theme's packageName through this, so the encoded name is whatever
     * last segment ActivationUtils takes from it.
     */
    public static String encodeFontName(String fontNamePath) {
        return ActivationUtils.getLastSegment(fontNamePath);
    }

    /**
     * Parsed contents of resources.json; loadProperties parses only while this is null, so a
     * theme's file is read once per instance.
     */
    private ThemeResourceFile resourceFile;

    private ThemeResourceDict resources;

    /*HashMap to store the resource id of each R.drawable name*/
    private HashMap<String, Integer> resourceIds;

    /**
     * Null means the package assets have not been scanned yet; hasSound caches its true or false
     * result here.
     */
    private Boolean soundAvailable;
    /**
     * Built lazily by getPadding and kept for the life of the instance.
     */
    private Rect padding;
    private Context context;

    /**
     * Drawable ids of animation_frame_1, animation_frame_2 and so on, in frame order, collected by
     * loadTheme.
     */
    private List<Integer> animationFrames = new ArrayList<>();

    /**
     * When true, hasCustomLayers reports custom layers even if the theme's shape index is zero.
     */
    private boolean forceCustom = false;

    private void loadProperties(Context context, File propFile) {
        // A missing or unparsable file leaves resourceFile null, so a later call tries the parse
        // again.
        if (resourceFile == null) {
            FileReader reader = null;
            BufferedReader bufferedReader = null;
            try {
                Gson mGson = new GsonBuilder().create();
                reader = new FileReader(propFile);
                bufferedReader = new BufferedReader(reader);
                resourceFile = mGson.fromJson(bufferedReader, ThemeResourceFile.class);
                // If parsing yields null, this dereference throws and the NullPointerException
                // branch below logs the file path.
                shortName = resourceFile.shortName;
                packageName = resourceFile.getPackageName();
                bufferedReader.close();
                reader.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.e("Theme", "initThemeProperties", e);
                CrashLogger.logBreadcrumb("Theme", "initThemeProperties - file " + propFile.toString());
                CrashLogger.recordException(e);
            } finally {
                try {
                    if (bufferedReader != null) bufferedReader.close();
                    if (reader != null) reader.close();
                } catch (IOException ignored) {
                }
            }

        }

        // Runs even when parsing failed, so prefs are always bound; updatePrefs picks the prefs
        // file from packageName and shortName.
        updatePrefs(context);
    }

    public static boolean isThemeEditor(Context context) {
        return context instanceof ThemeEditorActivity;
    }

    /**
     * Loads a theme from a folder, sorting its files by name into images, nine-patches,
     * json files, the mp4 animation and resources.json.
     */
    private ThemeApp loadFromDirectory(Context context, File appDir) {
        // The folder name serves as the package name for file-based themes.
        packageName = appDir.getName();
        resources = new ThemeResourceDict();
        appDirectory = appDir;

        File[] files = appDir.listFiles();
        HashMap<String, File> imageFiles = new HashMap<>();
        HashMap<String, File> ninepatchFiles = new HashMap<>();
        HashMap<String, File> lottieFiles = new HashMap<>();

        for (File file : files) {
            String name = file.getName();

            // The nine-patch test must come before the plain png test, since "9.png" also contains
            // "png"; for example "key_bg.9.png" becomes "key_bg." and then "key_bg" after the dots
            // are removed.
            if (name.contains("9.png")) {
                String singleName = name.replace("9.png", "").replace(".", "");
                ninepatchFiles.put(singleName, file);
                Log.d("Theme", "DrawableThemeResource found ninepatch " + name);
            } else if (name.contains("png")) {
                // For example "key.png" becomes "key." and then "key"; jpg files share the same
                // map, so a png and a jpg with the same base name overwrite each other.
                String singleName = name.replace("png", "").replace(".", "");
                imageFiles.put(singleName, file);
                Log.d("Theme", "DrawableThemeResource found png       " + name);
            } else if (name.contains("jpg")) {
                String singleName = name.replace("jpg", "").replace(".", "");
                imageFiles.put(singleName, file);
                Log.d("Theme", "DrawableThemeResource found jpg " + name);
            } else if (name.equals("resources.json")) {
                // load properties.
                loadProperties(context, file);
                // The file branch below holds the generic json test, so resources.json is handled
                // here and never lands in the json map.
                if (resourceFile != null)
                    resources.loadResources(resourceFile.getMap(), getPrefs(), packageName);
            } else if (name.contains("mp4")) {
                // The mp4 path is stored as a Uri for the animation resource.
                resources.anim.uri = Uri.parse(file.getAbsolutePath());
                Log.d("Theme", "setting anim uri " + resources.anim.uri);
            } else if (name.contains("json")){
                String singleName = name.replace("json", "").replace(".", "");
                lottieFiles.put(singleName, file);
                Log.d("Theme", "DrawableThemeResource found json       " + name);
            }
        }

        // Runs only after every file is sorted, so each drawable can look up its name in the maps
        // no matter which order listFiles returned.
        for (BaseThemeResource resource : resources.getAll()) {
            if (resource instanceof DrawableThemeResource) {
                DrawableThemeResource drawableResource = (DrawableThemeResource) resource;

                // Plain images win; the nine-patch map is tried only when no png or jpg matched
                // the resource name.
                boolean success = drawableResource.loadFrom(imageFiles, context, false);
                if (!success) {
                    success = drawableResource.loadFrom(ninepatchFiles, context, true);
                    if (success) {
                        Log.d("Theme", "DrawableThemeResource success " + drawableResource.resourceName + " ninePatch ");
                    }
                } else {
                    Log.d("Theme", "DrawableThemeResource success " + drawableResource.resourceName + " png ");
                }

                if (!success)
                    Log.e("Theme", "DrawableThemeResource fail " + resource.resourceName);
            } else if(resource instanceof JsonThemeResource) {
                JsonThemeResource jsonResource = (JsonThemeResource) resource;
                jsonResource.load(lottieFiles, packageName);
            }
        }
        // Must follow the drawable loading, because the layers are built from the freshly loaded
        // shape and border values.
        applyLayerDrawables();

        if (hasCustomLayers()) {
            //Use the app's own icons for themes with custom key layers
            Resources res = context.getResources();
            // Icons come from the keyboard app's own package, not the theme folder, so layered key
            // backgrounds always pair with the same icon set.
            String pkg = context.getPackageName();

            getThemeResources().caps_icon.resourceId = R.drawable.theme1_sym_keyboard_shift_locked;
            getThemeResources().caps_icon.loadFrom(res, pkg);

            getThemeResources().space_icon.resourceId = R.drawable.theme1_sym_keyboard_space;
            getThemeResources().space_icon.loadFrom(res, pkg);

            getThemeResources().delete_icon.resourceId = R.drawable.theme1_sym_keyboard_delete;
            getThemeResources().delete_icon.loadFrom(res, pkg);

            getThemeResources().shift_icon.resourceId = R.drawable.theme1_sym_keyboard_shift;
            getThemeResources().shift_icon.loadFrom(res, pkg);

            getThemeResources().enter_icon.resourceId = R.drawable.theme1_sym_keyboard_return;
            getThemeResources().enter_icon.loadFrom(res, pkg);

            getThemeResources().emoji_icon.resourceId = R.drawable.theme1_quickentry_face;
            getThemeResources().emoji_icon.loadFrom(res, pkg);

            getThemeResources().search_icon.resourceId = R.drawable.theme1_sym_keyboard_search;
            getThemeResources().search_icon.loadFrom(res, pkg);

            getThemeResources().symbols_icon.resourceId = R.drawable.theme1_sym_keyboard_setup;
            getThemeResources().symbols_icon.loadFrom(res, pkg);

            // Make the suggest strip divider and background transparent.
            getThemeResources().suggestStripDivider.setDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getThemeResources().suggestStripBackground.setDrawable(new ColorDrawable(Color.parseColor("#00000000")));

            //Align the prediction text color with the key text color.
            getThemeResources().predictionColor.setValue(getThemeResources().keyFontColor.intValue());
        }


        return this;
    }

    public void setForceCustom(boolean forceCustom) {
        this.forceCustom = forceCustom;
    }

    public void setAppDirectory(File f) {
        this.appDirectory = f;
    }

    public void setResourceIds(HashMap<String, Integer> ids) {
        this.resourceIds = ids;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Needs a context set via loadTheme, initFromFile or setContext first; the four sides come
     * from the app's dimension resources.
     */
    public Rect getPadding() {
        if (padding == null) {
            padding = new Rect();
            padding.left = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_left);
            padding.right = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_right);
            padding.top = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_top);
            padding.bottom = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_bottom);
        }

        return padding;
    }

    public String getSoundPreference(Context context) {
        // Empty string when the theme's config prefs hold no sound entry.
        return context.getSharedPreferences("config." + packageName, Context.MODE_PRIVATE).getString("sound", "");
    }

    public String getAppName() {
        return resources.appName.value;
    }

    public File getFontFile() {
        // themeFont holds a path relative to the theme folder, so this only makes sense for
        // file-based themes.
        return new File(appDirectory, getThemeResources().themeFont.value);
    }

    public Drawable getKeyBackgroundBottom(Context context) {
        // Themes that are not loaded, or already released, get the shared transparent drawable.
        if (resources == null) {
            return ThemeResourceDict.DRAWABLE_TRANSPARENT;
        } else {
            if (resources.keyBackgroundBottomLayer.drawable() == null) {
                // Without a context it falls back to transparent; otherwise to the app's own
                // button selector. Either way the result is stored in the resource and reused on
                // later calls.
                if (context == null)
                    resources.keyBackgroundBottomLayer.setDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                else
                    resources.keyBackgroundBottomLayer.setDrawable(context.getResources().getDrawable(R.drawable.selector_theme2_button));
            }

            return resources.keyBackgroundBottomLayer.drawable();
        }
    }

    public Drawable getKeyboardBackground() {
        // Stores the black fallback so the error is logged only once per load.
        if (resources.keyboardBackground.drawable() == null) {
            Log.e("Theme", "keyboardBackground null, returning black");
            resources.keyboardBackground.setDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }

        return resources.keyboardBackground.drawable();
    }

    public String getEncodedName() {
        return encodeFontName(packageName);
    }

    public String getPreviewUri() {
        // The dictionary's previewIcon id wins; the preview_img entry of resourceIds is consulted
        // only when that id is 0.
        int id = getThemeResources() != null ? getThemeResources().previewIcon.resourceId : 0;
        if (id == 0 && resourceIds != null) {
            Integer previewId = resourceIds.get("preview_img");
            id = previewId != null ? previewId : 0;
        }

        return "android.resource://" + packageName + "/drawable/" + (id != 0 ? id : "preview_img");
    }

    @Override
    public boolean isSelected(Context context) {
        String s_package = ThemeManager.getInstance(null).getSelectedThemePackage();
        String s_shortname = ThemeManager.getInstance(null).getSelectedThemeShortName();
        boolean s_isInternal = ThemeManager.getInstance(null).isSelectedThemeInternal();
        // A theme counts as selected only if package, short name and the file-based flag all match
        // the stored selection.
        return
                hasPackageNameAndShortnameEqualTo(s_package, s_shortname) &&
                        fromFile() == s_isInternal;
    }

    public ThemeResourceDict getThemeResources() {
        return resources;
    }

    public boolean hasSound(Context context) {
        String prefName = "config." + packageName;
        String sound = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString("sound", "");
        // A sound chosen in prefs counts at once and is not cached, so a later pref change still
        // takes effect.
        if (StringUtils.isNotEmpty(sound)) {
            return true;
        }
        if (this.soundAvailable != null) {
            return this.soundAvailable;
        }

        try {
            PackageManager manager = context.getPackageManager();
            Resources resources = manager.getResourcesForApplication(packageName);
            this.soundAvailable = false;
            // Scans only the top level of the package's assets; any name containing "key.ogg"
            // counts.
            String names[] = resources.getAssets().list("");
            for (String name : names) {
                if (name.contains("key.ogg")) {
                    this.soundAvailable = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException e1) {
            // A missing package or unreadable assets is cached as no sound, so the lookup is not
            // repeated.
            this.soundAvailable = false;
        }
        return this.soundAvailable;
    }

    @Override
    public void loadPreviewInto(ImageView previewImageView, final Callback2<Boolean> callback) {
        File previewImageFile = getPreviewImageFile();
        // File-based themes load their preview from disk when the file exists; everything else
        // goes through a URI.
        if (fromFile() && previewImageFile != null && previewImageFile.exists()) {
            Picasso.get()
                    .load(previewImageFile)
                    .into(previewImageView, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            // The callback may be null; Picasso reports the outcome asynchronously
                            // through these methods.
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
        } else {
            // A server preview URL, when set, takes priority over the package resource URI.
            String previewUri = StringUtils.isNotEmpty(previewServerFile) ? previewServerFile : getPreviewUri();
            Picasso.get()
                    .load(previewUri)
                    .into(previewImageView, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
        }
    }

    public void applyLayerDrawables() {
        if (!hasCustomLayers()) {
            // Clears the combined layer so key drawing does not reuse a layer list from an earlier
            // load.
            getThemeResources().keyBackgroundLayerList.setDrawable(null);
            return;
        } else {
            // Bottom shape and top border are built from this theme's values by
            // KeyBackgroundRenderer.
            getThemeResources().keyBackgroundBottomLayer.setDrawable(KeyBackgroundRenderer.shapeDrawableOf(this));
            getThemeResources().keyBackgroundTopLayer.setDrawable(KeyBackgroundRenderer.borderDrawableOf(this));

            if (Config.CUSTOM_THEME_LAYER_DRAWABLE.isEnabled()) {
                // The array holds two entries only when a border exists, so the LayerDrawable
                // never gets a null layer.
                Drawable[] drawables = new Drawable[getThemeResources().keyBackgroundTopLayer.drawable() != null ? 2 : 1];

                // The shape goes first; a LayerDrawable draws in array order, so the border is
                // painted over it.
                drawables[0] = getThemeResources().keyBackgroundBottomLayer.drawable();

                if (getThemeResources().keyBackgroundTopLayer.drawable() != null) {
                    drawables[1] = getThemeResources().keyBackgroundTopLayer.drawable();
                }

                LayerDrawable border;
                border = new LayerDrawable(drawables);
                getThemeResources().keyBackgroundLayerList.setDrawable(border);
            }
        }
    }

    public void updatePrefs(Context context) {
        // Uses packageName as the prefs file name when the theme belongs to the app's own package,
        // else shortName.
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName.equals(context.getPackageName()) ? packageName : shortName, Context.MODE_PRIVATE);

        setPrefs(sharedPreferences);
    }

    /**
     * Reads only the metadata in resources.json; images and other resources are loaded later by
     * loadTheme.
     */
    public ThemeApp initFromFile(Context c, File theme) {
        setContext(c);
        packageName = theme.getName();
        appDirectory = theme;

        loadProperties(c, new File(theme, "resources.json"));

        return this;
    }

    public boolean hasCustomLayers() {
        // A shape index of 0 or less means plain key backgrounds; null resources count as no
        // custom layers unless forced.
        return forceCustom || getThemeResources() != null && getThemeResources().keyBackgroundShapeIndex.value > 0;
    }

    public boolean isBuiltInTheme() {
        return "wave.keyboard.green".equals(shortName) ||
                "wave.keyboard.white".equals(shortName);
    }

    public boolean hasValidShortName() {
        return StringUtils.isEmpty(shortName);
    }

    @Override
    public String toString() {
        return packageName + " " + shortName + " file " + fromFile();
    }

    public boolean isOwnPackage(Context context) {
        return context.getPackageName().equals(packageName);
    }

    public boolean isPackaged() {
        // Packaged means the theme comes from an installed package, excluding the two built-in
        // short names and folder themes.
        return !isBuiltInTheme() && !fromFile();
    }

    public void loadTheme(Context context) {
        setContext(context);
        if (fromFile()) {
            Log.d("Theme", "load theme " + packageName);
            loadFromDirectory(context, appDirectory);
        } else {
            try {
                // the app's own resources, used if the theme package is not found
                Resources mainRes = context.getResources();
                // fetch theme specified resource
                PackageManager manager = context.getPackageManager();
                // Starts from the app's own resources, so an uninstalled theme package still
                // resolves against the app.
                Resources res = mainRes;
                try {
                    res = manager.getResourcesForApplication(packageName);
                } catch (PackageManager.NameNotFoundException ignored) {
                    // keep the app's own resources
                }
                // Chooses the prefs file by packageName and shortName, bound before loadResources,
                // which reads from getPrefs().
                SharedPreferences sharedPreferences = context.getSharedPreferences(packageName.equals(context.getPackageName()) ? shortName : packageName, Context.MODE_PRIVATE);
                setPrefs(sharedPreferences);
                // instantiate all resources
                resources = new ThemeResourceDict();
                // Explicit id overrides go in before init, so init and loading see them.
                if (resourceIds != null)
                    resources.applyResources(resourceIds);

                resources.init();
                // empty it
                typefaceCache.clear();
                // load it
                resources.loadResources(res, getPrefs(), packageName);

                // Sounds load after the resources and prefs above, since this theme is passed in
                // for them.
                SoundPoolManager.getInstance().loadSounds(context, this);

                // handle animation
                String key = "animation_frame_";
                //load all available animation frames
                boolean found = true;
                int counter = 0;

                // Probes animation_frame_1, _2 and so on and stops at the first missing id; with
                // frames 1 and 2 present and 3 absent, two ids are added.
                while (found) {
                    counter++;
                    String iteratingKey = key + counter;
                    int resId = res.getIdentifier(iteratingKey, "drawable", packageName);
                    if (resId != 0)
                        animationFrames.add(resId);
                    else
                        found = false;
                }

                Log.d("Theme", "successfuly loaded wholeThemeReset " + packageName + "/" + shortName);
            } catch (OutOfMemoryError e) {
                // An out-of-memory error is logged and swallowed, leaving whatever had loaded so
                // far in place.
                Log.d("THEMEMANAGER", "OutOfMemoryError" + e.toString());
            }
        }
    }

    public void release() {
        resources.release();
        // Getters that dereference resources fail until loadTheme runs again;
        // getKeyBackgroundBottom alone handles the null.
        resources = null;

        System.gc();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

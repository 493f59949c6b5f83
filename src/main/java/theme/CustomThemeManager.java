/*
 * Holds a single, lazily built custom theme for an editor and applies edits to it: a background
 * image or an animation (never both), key shape and border layers with their tint colors, and the
 * key font and its color. Most edits reach the theme through getTheme, which also records the
 * latest Context. saveCurrentTheme hands that theme and Context to CustomThemeSaver, so getTheme
 * must have run first. clearTheme drops the theme, so the next getTheme starts a new one with a
 * new time-based name. Edits called with a reset flag post a layout-reset event on the global bus
 * so the keyboard rebuilds.
 */
package theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;

import com.privolor.data.theme.ColorThemeResource;
import com.privolor.data.theme.DrawableThemeResource;
import com.privolor.data.theme.ThemeResourceDict;
import com.privolor.navigation.events.CustomThemeReinitEvent;

import io.reactivex.Observable;

import app.logging.CrashLogger;
import app.theme.ThemeApp;
import app.util.GlobalEventBus;

public class CustomThemeManager {

    /**
     * The theme being edited. It is null until the first getTheme and again after clearTheme.
     */
    private ThemeApp theme;
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static CustomThemeManager instance;

    /**
     * Context from the most recent getTheme call; saveCurrentTheme passes it to the saver.
     */
    Context context;
    /**
     * Current background image URI. setAnimation with a non-null URI sets this to null.
     */
    Uri backgroundUri = Uri.parse("android.resource://com.privolor.keyboard/2131233601");
    /**
     * Current animation URI. setBackground with a non-null URI sets this to null.
     */
    Uri animationUri = null;
    /**
     * Plain color that applyDefaultTheme paints behind the keys.
     */
    String backgroundColor = "#BEBDBC";

    public static CustomThemeManager getInstance() {
        if (instance == null) {
            instance = new CustomThemeManager();
        }
        return instance;
    }

    /**
     * Builds a new theme on each call, named from the clock: a time of 12345 gives packageName
     * "CustomTheme_12345" and shortName "12345". It starts from the green resource set, then loads
     * the theme and attaches the context.
     */
    private ThemeApp createDefaultTheme(Context context) {
        ThemeApp theme = new ThemeApp();
        long time = System.currentTimeMillis();
        theme.packageName = "CustomTheme_" + String.valueOf(time);
        theme.shortName = String.valueOf(time);
        theme.setResourceIds(ThemeResourceDict.getGreenResources());
        theme.loadTheme(context);
        theme.setContext(context);

        return theme;
    }

    /**
     * The theme is created only once, but the context is replaced on every call, so saving later
     * uses the most recently passed context.
     */
    public ThemeApp getTheme(Context context) {
        if (theme == null) {
            theme = createDefaultTheme(context);
        }
        this.context = context;
        return theme;
    }

    public void clearTheme() {
        theme = null;
    }

    protected void postReinitEvent() {
        GlobalEventBus.getBus().post(new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.keyboardLayoutReset));
    }

    /**
     * Reads the theme and context fields, so it needs an earlier getTheme; a null theme fails
     * while packageName is read. Writing happens per subscription, and the stream emits the
     * package name.
     */
    public Observable<String> saveCurrentTheme(boolean videoTheme, Bitmap screenshot) {
        return CustomThemeSaver.saveTheme(context, theme, videoTheme, screenshot, theme.packageName);
    }

    /**
     * A non-null URI is loaded as the keyboard background, stored as a 680x496 jpg, and any
     * animation is cleared. A null URI only clears the field and leaves the current drawable.
     * setAnimation calls back here only with null, which takes no branch, so the pair cannot
     * recurse.
     */
    public void setBackground(Context context, Uri backgroundUri) {
        this.backgroundUri = backgroundUri;
        ThemeApp theme = getTheme(context);
        if (backgroundUri != null) {
            Drawable d = DrawableThemeResource.loadFromUri(theme.getContext(), this.backgroundUri);
            theme.getThemeResources().keyboardBackground.setDrawable(d);
            theme.getThemeResources().keyboardBackground.setFileExtension("jpg");
            theme.getThemeResources().keyboardBackground.setSize(new Pair<>(680, 496));
            setAnimation(context, null);
        }
    }

    /**
     * Always writes the URI into the theme's animation resource. A non-null URI also clears the
     * background image through setBackground(null), which does not call back here.
     */
    public void setAnimation(Context context, Uri animationUri){
        this.animationUri = animationUri;
        ThemeApp theme = getTheme(context);
        theme.getThemeResources().anim.uri = this.animationUri;
        if (animationUri != null) {
            setBackground(context, null);
        }
    }

    /**
     * @param context context used for loading
     * @param key_background_bottom hexadecimal, example "#1A000000"
     * @param key_background_foreground hexadecimal, example "#FFFFFF"
     */
    public void applyKeyStyle(Context context,
                              int key_background_resource,
                              int top_layer_drawable_res_id, // 0 for no drawable
                              String key_background_bottom,
                              String key_background_foreground,
                              boolean reset_keyboard) {

        // Points the bottom layer at the chosen shape by its entry name and loads it from this
        // app's resources. It then renames the layer back to the key the theme dictionary uses for
        // it.
        String resourceName = context.getResources().getResourceEntryName(key_background_resource);
        DrawableThemeResource keyboardShapeResourceLayer = getTheme(context).getThemeResources().keyBackgroundBottomLayer;
        keyboardShapeResourceLayer.overrideResourceName(resourceName,resourceName);
        keyboardShapeResourceLayer.loadFrom(context.getResources(), context.getPackageName());

        resourceName = theme.getThemeResources().getKey(theme.getThemeResources().keyBackgroundBottomLayer);
        keyboardShapeResourceLayer.overrideResourceName(resourceName,resourceName);

        ColorThemeResource bottomKeyBackgroundColor = theme.getThemeResources().colorKeyBottomLayer;
        // An unparsable bottom color is logged as non-fatal and the previous color is kept. The
        // foreground color below is parsed without a catch, so a bad value there throws.
        try {
            bottomKeyBackgroundColor.setValue(Color.parseColor(key_background_bottom));
        } catch (IllegalArgumentException e) {
            CrashLogger.recordNonFatalMessage("Invalid Color " + key_background_bottom);
        }

        // Both indices are stored 1-based. The second shape id gives position 1 and is stored as
        // 2. An id missing from the arrays gives -1+1 = 0.
        theme.getThemeResources().keyBackgroundShapeIndex.value = KeyBackgroundRenderer.indexOfShapeId(key_background_resource)+1;

        int border_index = KeyBackgroundRenderer.indexOfBorderId(top_layer_drawable_res_id)+1;
        theme.getThemeResources().keyBackgroundBorderIndex.value = border_index;

        // An id of 0 means no top layer. Its drawable is cleared, any exception from that is
        // ignored, and the top color is left unchanged.
        if (top_layer_drawable_res_id == 0) { // none
            try {
                theme.getThemeResources().keyBackgroundTopLayer.setDrawable(null);
            } catch (Exception e) {}
        } else {
            resourceName = context.getResources().getResourceEntryName(top_layer_drawable_res_id);
            DrawableThemeResource keyBackgroundTopLayer = theme.getThemeResources().keyBackgroundTopLayer;
            keyBackgroundTopLayer.overrideResourceName(resourceName, resourceName);
            keyBackgroundTopLayer.loadFrom(context.getResources(), context.getPackageName());
            resourceName = theme.getThemeResources().getKey(theme.getThemeResources().keyBackgroundTopLayer);
            keyBackgroundTopLayer.overrideResourceName(resourceName, resourceName);

            theme.getThemeResources().colorKeyTopLayer.setValue(Color.parseColor(key_background_foreground));
        }

        // Rebuilds the layered key drawables after both layers and their colors are set.
        theme.applyLayerDrawables();

        if (reset_keyboard) {
            postReinitEvent();
        }
    }


    /**
     * Clears any animation, sets the Roboto font in white without reset, and paints the plain
     * background color. It then applies the second shape and border with bottom color "#1A000000"
     * and a white foreground, and posts no reinit event.
     */
    public void applyDefaultTheme(Context context) {
        setAnimation(context, null);
        ColorDrawable kb = new ColorDrawable(Color.parseColor(backgroundColor));
        applyFont(context, "Roboto-Regular.ttf", "#FFFFFF", false);
        getTheme(context).getThemeResources().keyboardBackground.setDrawable(kb);
        applyKeyStyle(context, KeyBackgroundRenderer.shapeDrawableIds[1],
                KeyBackgroundRenderer.borderDrawableIds[1], "#1A000000","#FFFFFF",false);
    }


    /**
     * The same color is used for key text and popup text. An invalid color throws after the font
     * name is set but before anything is persisted.
     */
    public void applyFont(Context context, String assetFontName, String color, boolean reset_keyboard) {
        ThemeApp theme = getTheme(context);

        theme.getThemeResources().themeFont.value = assetFontName;
        theme.getThemeResources().keyFontColor.setValue(Color.parseColor(color));
        theme.getThemeResources().fontPopupTextColor.setValue(Color.parseColor(color));

        // Refreshes prefs, turns off "colors.setings.custom", then stores the theme's persistent
        // settings under its package name.
        theme.updatePrefs(context);
        theme.getPrefs().edit().putBoolean("colors.setings.custom", false).apply();
        theme.getThemeResources().initPersistentSettings(theme.getPrefs(), theme.packageName);

        if (reset_keyboard) {
            CustomThemeReinitEvent event = new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.keyboardLayoutReset);
            GlobalEventBus.getBus().post(event);
        }
    }

}

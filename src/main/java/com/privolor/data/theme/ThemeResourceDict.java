/*
 * Holds one typed theme resource per keyboard element (drawables, colours, booleans, strings,
 * integers, fractions, an animation and a JSON config), each registered by file name in
 * resourceMap. A theme is loaded either from a map of already built resources or from Android
 * Resources plus a theme tag. Both load paths fill every registered resource and then call
 * initPersistentSettings, which copies the theme's text effects and colours into
 * SharedPreferences. The static getGreenResources and getWhiteResources build name-to-id maps for
 * two themes bundled in R, and applyResources hands such a map to each resource. The constructor
 * registers everything and then seeds the colour sentinels; init resets them before a reload, and
 * release frees the drawables.
 */
package com.privolor.data.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.privolor.keyboard.R;
import com.privolor.keyboard.woke.WokeConfig;

import config.AppConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Every resource field is final and assigned once in the constructor. A resource takes part in
 * loading, applyResources and release only through resourceMap; keyBackgroundLayerList is the
 * exception, and release frees it by an explicit call.
 */
public class ThemeResourceDict {
    private static final String TAG = "ThemeResourceDict";

    /**
     * The built-in themes get the default colour keys written on every load (see
     * initPersistentSettings).
     */
    private static final String DEFAULT_THEME_TAG = AppConfig.BUILT_IN_PACKAGE_PREFIX;

    /**
     * One static ColorDrawable shared by every user of this constant, so a change to its bounds,
     * alpha or colour made through one user is seen wherever it is drawn.
     */
    public static final Drawable DRAWABLE_TRANSPARENT = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Keys are the file names passed to toMap. HashMap gives no iteration order, so both loads,
     * applyResources and release visit resources in an unspecified order.
     */
    HashMap<String, BaseThemeResource> resourceMap = new HashMap<>();

    /**
     * Initialised at its declaration rather than in the constructor, yet it is still registered by
     * the constructor's first toMap call.
     */
    public final DrawableThemeResource keyboardBackground = new DrawableThemeResource("background");
    public final DrawableThemeResource previewTextBackground;
    public final DrawableThemeResource popupBackground;
    public final DrawableThemeResource keyBackground;
    public final DrawableThemeResource suggestStripDivider;
    public final DrawableThemeResource suggestStripBackground;
    public final DrawableThemeResource keyShiftBackgroundDrawable;
    public final DrawableThemeResource keyBottomLeftBackgroundDrawable;
    public final DrawableThemeResource keyBottomRightBackgroundDrawable;
    public final DrawableThemeResource keyDeleteBackgroundDrawable;
    public final DrawableThemeResource keySwitchAlphaBackgroundDrawable;
    public final DrawableThemeResource keyEnterBackgroundDrawable;
    public final DrawableThemeResource keySpaceBackgroundDrawable;
    public final DrawableThemeResource keyboardLogo;
    public final DrawableThemeResource keyboardHide;
    public final DrawableThemeResource emojiKeysDrawable;
    public final DrawableThemeResource shift_icon;
    public final DrawableThemeResource caps_icon;
    public final DrawableThemeResource space_icon;
    public final DrawableThemeResource enter_icon;
    public final DrawableThemeResource delete_icon;
    public final DrawableThemeResource symbols_icon;
    public final DrawableThemeResource search_icon;
    public final DrawableThemeResource emoji_icon;
    public final DrawableThemeResource voiceKey;
    public final MovieRawThemeResource anim;
    /**
     * Constructed with the default string 24, unlike themeFont and appName, which get no default.
     */
    public final StringThemeResource vfr;
    public final StringThemeResource themeFont;
    public final ColorThemeResource fontColorCustom;
    public final ColorThemeResource fontPredictionColorCustom;
    public final ColorThemeResource fontPredictionSelectColorCustom;
    public final ColorThemeResource fontPopupTextColor;
    public final BooleanThemeResource bold;
    public final BooleanThemeResource italic;
    public final BooleanThemeResource innerShadow;
    public final ColorThemeResource innerShadowColor;
    public final BooleanThemeResource dropShadow;
    public final ColorThemeResource dropShadowColor;
    public final BooleanThemeResource outerGlow;
    public final ColorThemeResource outerGlowColor;
    public final StringThemeResource appName;
    public final ColorThemeResource keyFontColor;
    public final ColorThemeResource predictionColor;
    public final DrawableThemeResource previewIcon;
    // custom key layers of the theme editor: a shape (bottom) and a border (top), each a 1-based
    // index into KeyBackgroundRenderer's lists (0 = none), drawn in their colours
    public final DrawableThemeResource keyBackgroundBottomLayer;
    public final DrawableThemeResource keyBackgroundTopLayer;
    /**
     * Never passed to toMap, so neither loadResources overload nor applyResources touches it, and
     * getKey returns null for it.
     */
    public final DrawableThemeResource keyBackgroundLayerList = new DrawableThemeResource("key_background_layer_list");
    public final IntegerThemeResource keyBackgroundShapeIndex;
    public final IntegerThemeResource keyBackgroundBorderIndex;
    public final ColorThemeResource colorKeyBottomLayer;
    public final ColorThemeResource colorKeyTopLayer;
    public final ColorThemeResource keyFontColorGoKeyboard;
    public final FractionThemeResource keyExtensionWidth;
    public final FractionThemeResource keyExtensionHeight;
    /**
     * Typed JSON resource; the Resources loading path reaches it through a raw JsonThemeResource
     * cast, which drops the WokeConfig type argument.
     */
    public final JsonThemeResource<WokeConfig> wokeConfig;

    /**
     * Each step creates one resource and registers it under the same name it was constructed with.
     * A name registered twice makes toMap throw, so construction fails at once on a duplicate.
     * initStartValues must come last because it dereferences fields that are only assigned in the
     * steps above; calling it earlier would throw a NullPointerException.
     */
    public ThemeResourceDict() {
        toMap("background", keyboardBackground);

        previewTextBackground = new DrawableThemeResource("keyboard_popup_panel_background");
        toMap("keyboard_popup_panel_background", previewTextBackground);

        popupBackground = new DrawableThemeResource("keyboard_symbols_background");
        toMap("keyboard_symbols_background", popupBackground);
        // The alternate is a separate instance that is not registered. Registering it with toMap
        // would throw, because previewTextBackground already holds the key
        // keyboard_popup_panel_background.
        popupBackground.setAlternate(new DrawableThemeResource("keyboard_popup_panel_background"));

        // Constructed with a normal-state and a pressed-state name but registered only under the
        // normal one, so btn_keyboard_key_pressed is never a resourceMap key.
        keyBackground = new DrawableSelectorThemeResource("btn_keyboard_key_normal", "btn_keyboard_key_pressed");
        toMap("btn_keyboard_key_normal", keyBackground);

        suggestStripDivider = new DrawableThemeResource("keyboard_suggest_strip_divider");
        toMap("keyboard_suggest_strip_divider", suggestStripDivider);

        suggestStripBackground = new DrawableThemeResource("keyboard_suggest_strip");
        toMap("keyboard_suggest_strip", suggestStripBackground);

        keyShiftBackgroundDrawable = new DrawableSelectorThemeResource("btn_keyboard_key_shift_normal_off", "btn_keyboard_key_shift_normal_on");
        toMap("btn_keyboard_key_shift_normal_off", keyShiftBackgroundDrawable);
        keyShiftBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_normal_off", "btn_keyboard_key_normal_on"));

        keyBottomLeftBackgroundDrawable = new DrawableSelectorThemeResource("btn_keyboard_key_bottomleft_normal", "btn_keyboard_key_bottomleft_pressed");
        toMap("btn_keyboard_key_bottomleft_normal", keyBottomLeftBackgroundDrawable);
        // The bottom-left and bottom-right alternates reuse keyBackground's pair of names, but
        // each is its own unregistered instance, not keyBackground itself.
        keyBottomLeftBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_normal", "btn_keyboard_key_pressed"));

        keyBottomRightBackgroundDrawable = new DrawableSelectorThemeResource("btn_keyboard_key_bottomright_normal", "btn_keyboard_key_bottomright_pressed");
        toMap("btn_keyboard_key_bottomright_normal", keyBottomRightBackgroundDrawable);
        keyBottomRightBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_normal", "btn_keyboard_key_pressed"));

        keyDeleteBackgroundDrawable = new DrawableSelectorThemeResource("btn_keyboard_key_backspace_normal_off", "btn_keyboard_key_backspace_normal_on");
        toMap("btn_keyboard_key_backspace_normal_off", keyDeleteBackgroundDrawable);
        // Like the shift alternate, the delete alternate shows the generic "off" name in the normal
        // state; its pressed state is the same pressed name the primary selector uses.
        keyDeleteBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_normal_off", "btn_keyboard_key_backspace_normal_on"));

        keySwitchAlphaBackgroundDrawable = new DrawableSelectorThemeResource("btn_keyboard_key_charkey_func_normal", "btn_keyboard_key_charkey_func_pressed");
        toMap("btn_keyboard_key_charkey_func_normal", keySwitchAlphaBackgroundDrawable);
        keySwitchAlphaBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_func_normal", "btn_keyboard_key_func_pressed"));

        keyEnterBackgroundDrawable = new DrawableSelectorThemeResource("btn_keyboard_key_enter_func_normal", "btn_keyboard_key_enter_func_pressed");
        toMap("btn_keyboard_key_enter_func_normal", keyEnterBackgroundDrawable);
        // The charkey and enter selectors share the generic func pair as their alternate, each
        // through a separate instance.
        keyEnterBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_func_normal", "btn_keyboard_key_func_pressed"));

        keySpaceBackgroundDrawable = new DrawableSelectorThemeResource("itu_btn_keyboard_key_space_func_normal", "itu_btn_keyboard_key_space_normal_on");
        toMap("itu_btn_keyboard_key_space_func_normal", keySpaceBackgroundDrawable);
        keySpaceBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("itu_btn_keyboard_key_func_normal", "itu_btn_keyboard_key_normal_on"));

        keyboardLogo = new DrawableThemeResource("keyboard_logo");
        toMap("keyboard_logo", keyboardLogo);

        keyboardHide = new DrawableThemeResource("keyboard_hide");
        toMap("keyboard_hide", keyboardHide);

        emojiKeysDrawable = new DrawableSelectorThemeResource("btn_key_emoji_normal", "btn_key_emoji_pressed");
        toMap("btn_key_emoji_normal", emojiKeysDrawable);

        shift_icon = new DrawableThemeResource("sym_keyboard_shift");
        toMap("sym_keyboard_shift", shift_icon);

        caps_icon = new DrawableThemeResource("sym_keyboard_shift_locked");
        toMap("sym_keyboard_shift_locked", caps_icon);

        space_icon = new DrawableThemeResource("sym_keyboard_space");
        toMap("sym_keyboard_space", space_icon);

        enter_icon = new DrawableThemeResource("sym_keyboard_return");
        toMap("sym_keyboard_return", enter_icon);

        delete_icon = new DrawableThemeResource("sym_keyboard_delete");
        toMap("sym_keyboard_delete", delete_icon);

        symbols_icon = new DrawableThemeResource("sym_keyboard_setup");
        toMap("sym_keyboard_setup", symbols_icon);

        search_icon = new DrawableThemeResource("sym_keyboard_search");
        toMap("sym_keyboard_search", search_icon);

        emoji_icon = new DrawableThemeResource("quickentry_face");
        toMap("quickentry_face", emoji_icon);

        voiceKey = new DrawableThemeResource("sym_keyboard_mic");
        toMap("sym_keyboard_mic", voiceKey);

        anim = new MovieRawThemeResource("anim");
        toMap("anim", anim);

        vfr = new StringThemeResource("vfr", "24");
        toMap("vfr", vfr);

        // Gets no default string; initStartValues and init both clear its value to null.
        themeFont = new StringThemeResource("font");
        toMap("font", themeFont);

        // One of the three colours that opens the custom colour block of initPersistentSettings by
        // leaving the Integer.MAX_VALUE sentinel.
        fontColorCustom = new ColorThemeResource("font_color");
        toMap("font_color", fontColorCustom);

        fontPredictionColorCustom = new ColorThemeResource("prediction_color");
        toMap("prediction_color", fontPredictionColorCustom);

        fontPredictionSelectColorCustom = new ColorThemeResource("prediction_select_color");
        toMap("prediction_select_color", fontPredictionSelectColorCustom);

        fontPopupTextColor = new ColorThemeResource("popup_text_color");
        toMap("popup_text_color", fontPopupTextColor);

        // The boolean effect resources get R.integer ids from the built-in maps and load through
        // getBoolean on the Resources path. Their is flags drive the effects block of
        // initPersistentSettings.
        bold = new BooleanThemeResource("bold");
        toMap("bold", bold);

        italic = new BooleanThemeResource("italic");
        toMap("italic", italic);

        innerShadow = new BooleanThemeResource("inner_shadow");
        toMap("inner_shadow", innerShadow);

        // Effect colours are never compared with the Integer.MAX_VALUE sentinel;
        // initPersistentSettings copies them unchanged whenever any effect flag is on.
        innerShadowColor = new ColorThemeResource("inner_shadow_color");
        toMap("inner_shadow_color", innerShadowColor);

        dropShadow = new BooleanThemeResource("drop_shadow");
        toMap("drop_shadow", dropShadow);

        dropShadowColor = new ColorThemeResource("drop_shadow_color");
        toMap("drop_shadow_color", dropShadowColor);

        outerGlow = new BooleanThemeResource("outer_glow");
        toMap("outer_glow", outerGlow);

        outerGlowColor = new ColorThemeResource("outer_glow_color");
        toMap("outer_glow_color", outerGlowColor);

        appName = new StringThemeResource("app_name");
        toMap("app_name", appName);

        // Not reset by initStartValues or init. Together with predictionColor, it reaches the
        // preferences only in the built-in-theme branch of initPersistentSettings.
        keyFontColor = new ColorThemeResource("keyTextColor");
        toMap("keyTextColor", keyFontColor);

        predictionColor = new ColorThemeResource("key_preview_text_color");
        toMap("key_preview_text_color", predictionColor);

        previewIcon = new DrawableThemeResource("preview_img");
        toMap("preview_img", previewIcon);

        keyBackgroundBottomLayer = new DrawableThemeResource("key_background_bottom_layer");
        toMap("key_background_bottom_layer", keyBackgroundBottomLayer);

        keyBackgroundTopLayer = new DrawableThemeResource("key_background_top_layer");
        toMap("key_background_top_layer", keyBackgroundTopLayer);

        keyBackgroundShapeIndex = new IntegerThemeResource("key_background_shape_index");
        toMap("key_background_shape_index", keyBackgroundShapeIndex);

        keyBackgroundBorderIndex = new IntegerThemeResource("key_background_border_index");
        toMap("key_background_border_index", keyBackgroundBorderIndex);

        colorKeyBottomLayer = new ColorThemeResource("color_key_bottom_layer");
        toMap("color_key_bottom_layer", colorKeyBottomLayer);

        colorKeyTopLayer = new ColorThemeResource("color_key_top_layer");
        toMap("color_key_top_layer", colorKeyTopLayer);

        keyFontColorGoKeyboard = new ColorThemeResource("key_text_color_go_keyboard");
        toMap("key_text_color_go_keyboard", keyFontColorGoKeyboard);

        keyExtensionWidth = new FractionThemeResource("key_extension_width");
        toMap("key_extension_width", keyExtensionWidth);

        keyExtensionHeight = new FractionThemeResource("key_extension_height");
        toMap("key_extension_height", keyExtensionHeight);

        wokeConfig = new JsonThemeResource<>("woke_config");
        toMap("woke_config", wokeConfig);

        initStartValues();
    }

    /**
     * Throws a RuntimeException for a name that is already present. A plain HashMap.put would
     * instead replace the earlier resource without warning, dropping it from loading and release
     * while its field still points at it.
     */
    private void toMap(String fileName, BaseThemeResource resource) {
        if (resourceMap.containsKey(fileName)) {
            throw new RuntimeException("already have " + fileName);
        }
        resourceMap.put(fileName, resource);
    }

    /**
     * Builds a new map on each call, from resource name to a theme1 id. Drawable, colour, string,
     * integer and raw ids share one map because they are all plain ints. Names such as
     * key_background_shape_index, key_extension_width or the alternates'
     * btn_keyboard_key_func_normal have no entry.
     */
    public static HashMap<String, Integer> getGreenResources() {
        HashMap<String, Integer> resourceIds = new HashMap<>();
        resourceIds.put("preview_img", R.drawable.theme1_preview_img);
        resourceIds.put("background", R.drawable.theme1_background);
        resourceIds.put("keyboard_popup_panel_background", R.drawable.theme1_preview_img);
        resourceIds.put("keyboard_suggest_strip_divider", R.drawable.theme1_keyboard_suggest_strip_divider);
        resourceIds.put("keyboard_suggest_strip", R.drawable.theme1_keyboard_suggest_strip);
        resourceIds.put("keyboard_logo", R.drawable.theme1_keyboard_logo);
        resourceIds.put("keyboard_hide", R.drawable.theme1_keyboard_hide);
        resourceIds.put("btn_key_emoji_normal", R.drawable.theme1_btn_key_emoji_normal);
        resourceIds.put("btn_key_emoji_pressed", R.drawable.theme1_btn_key_emoji_pressed);
        resourceIds.put("sym_keyboard_shift", R.drawable.theme1_sym_keyboard_shift);
        resourceIds.put("sym_keyboard_shift_locked", R.drawable.theme1_sym_keyboard_shift_locked);
        resourceIds.put("sym_keyboard_space", R.drawable.theme1_sym_keyboard_space);
        resourceIds.put("sym_keyboard_return", R.drawable.theme1_sym_keyboard_return);
        resourceIds.put("sym_keyboard_delete", R.drawable.theme1_sym_keyboard_delete);
        resourceIds.put("sym_keyboard_setup", R.drawable.theme1_sym_keyboard_setup);
        resourceIds.put("sym_keyboard_search", R.drawable.theme1_sym_keyboard_search);
        resourceIds.put("quickentry_face", R.drawable.theme1_quickentry_face);
        resourceIds.put("sym_keyboard_mic", R.drawable.theme1_sym_keyboard_mic);
        resourceIds.put("itu_btn_keyboard_key_space_func_normal", R.drawable.theme1_itu_btn_keyboard_key_space_func_normal);
        resourceIds.put("itu_btn_keyboard_key_space_normal_on", R.drawable.theme1_itu_btn_keyboard_key_space_normal_on);
        resourceIds.put("btn_keyboard_key_backspace_normal_off", R.drawable.theme1_btn_keyboard_key_backspace_normal_off);
        resourceIds.put("btn_keyboard_key_backspace_normal_on", R.drawable.theme1_btn_keyboard_key_backspace_normal_on);
        resourceIds.put("btn_keyboard_key_shift_normal_off", R.drawable.theme1_btn_keyboard_key_shift_normal_off);
        resourceIds.put("btn_keyboard_key_shift_normal_on", R.drawable.theme1_btn_keyboard_key_shift_normal_on);
        resourceIds.put("btn_keyboard_key_enter_func_normal", R.drawable.theme1_btn_keyboard_key_enter_func_normal);
        resourceIds.put("btn_keyboard_key_enter_func_pressed", R.drawable.theme1_btn_keyboard_key_enter_func_pressed);
        resourceIds.put("btn_keyboard_key_normal", R.drawable.theme1_btn_keyboard_key_normal);
        resourceIds.put("btn_keyboard_key_pressed", R.drawable.theme1_btn_keyboard_key_pressed);
        resourceIds.put("btn_keyboard_key_bottomleft_normal", R.drawable.theme1_btn_keyboard_key_bottomleft_normal);
        resourceIds.put("btn_keyboard_key_bottomleft_pressed", R.drawable.theme1_btn_keyboard_key_bottomleft_pressed);
        resourceIds.put("btn_keyboard_key_bottomright_normal", R.drawable.theme1_btn_keyboard_key_bottomright_normal);
        resourceIds.put("btn_keyboard_key_bottomright_pressed", R.drawable.theme1_btn_keyboard_key_bottomright_pressed);
        resourceIds.put("btn_keyboard_key_charkey_func_normal", R.drawable.theme1_btn_keyboard_key_charkey_func_normal);
        resourceIds.put("btn_keyboard_key_charkey_func_pressed", R.drawable.theme1_btn_keyboard_key_charkey_func_pressed);
        resourceIds.put("keyboard_symbols_background", R.drawable.theme1_keyboard_popup_panel_background);
        // This second put for keyboard_popup_panel_background replaces the theme1_preview_img id
        // put earlier, so the popup panel and the symbols background end up with the same drawable
        // id.
        resourceIds.put("keyboard_popup_panel_background", R.drawable.theme1_keyboard_popup_panel_background);

        // keyTextColor and popup_text_color reuse the font colour id, so one colour resource
        // supplies font_color, key text and popup text.
        resourceIds.put("font_color", R.color.theme1_font_color);
        resourceIds.put("keyTextColor", R.color.theme1_font_color);
        resourceIds.put("prediction_color", R.color.theme1_prediction_color);
        resourceIds.put("prediction_select_color", R.color.theme1_prediction_select_color);
        resourceIds.put("popup_text_color", R.color.theme1_font_color);

        resourceIds.put("font", R.string.theme1_font);

        // The effect flags are integer resources; only their ids are collected here.
        resourceIds.put("bold", R.integer.theme1_bold);
        resourceIds.put("italic", R.integer.theme1_italic);
        resourceIds.put("inner_shadow", R.integer.theme1_inner_shadow);
        resourceIds.put("drop_shadow", R.integer.theme1_drop_shadow);
        resourceIds.put("outer_glow", R.integer.theme1_outer_glow);

        resourceIds.put("anim", R.raw.movie_uri_green);

        return resourceIds;
    }

    /**
     * Same shape as getGreenResources but with theme2 ids. It has no keyTextColor entry, and its
     * plain key selector names btn_keyboard_key_normal and btn_keyboard_key_pressed point at the
     * charkey func drawables.
     */
    public static HashMap<String, Integer> getWhiteResources() {
        HashMap<String, Integer> resourceIds = new HashMap<>();
        resourceIds.put("preview_img", R.drawable.theme2_preview_img);
        resourceIds.put("background", R.drawable.theme2_background);
        resourceIds.put("keyboard_popup_panel_background", R.drawable.theme2_preview_img);
        resourceIds.put("keyboard_suggest_strip_divider", R.drawable.theme2_keyboard_suggest_strip_divider);
        resourceIds.put("keyboard_suggest_strip", R.drawable.theme2_keyboard_suggest_strip);
        resourceIds.put("keyboard_logo", R.drawable.theme2_keyboard_logo);
        resourceIds.put("keyboard_hide", R.drawable.theme2_keyboard_hide);
        resourceIds.put("btn_key_emoji_normal", R.drawable.theme2_btn_key_emoji_normal);
        resourceIds.put("btn_key_emoji_pressed", R.drawable.theme2_btn_key_emoji_pressed);
        resourceIds.put("sym_keyboard_shift", R.drawable.theme2_sym_keyboard_shift);
        resourceIds.put("sym_keyboard_shift_locked", R.drawable.theme2_sym_keyboard_shift_locked);
        resourceIds.put("sym_keyboard_space", R.drawable.theme2_sym_keyboard_space);
        resourceIds.put("sym_keyboard_return", R.drawable.theme2_sym_keyboard_return);
        resourceIds.put("sym_keyboard_delete", R.drawable.theme2_sym_keyboard_delete);
        resourceIds.put("sym_keyboard_setup", R.drawable.theme2_sym_keyboard_setup);
        resourceIds.put("sym_keyboard_search", R.drawable.theme2_sym_keyboard_search);
        resourceIds.put("quickentry_face", R.drawable.theme2_quickentry_face);
        resourceIds.put("sym_keyboard_mic", R.drawable.theme2_sym_keyboard_mic);
        resourceIds.put("itu_btn_keyboard_key_space_func_normal", R.drawable.theme2_itu_btn_keyboard_key_space_func_normal);
        resourceIds.put("itu_btn_keyboard_key_space_normal_on", R.drawable.theme2_itu_btn_keyboard_key_space_normal_on);
        resourceIds.put("btn_keyboard_key_backspace_normal_off", R.drawable.theme2_btn_keyboard_key_backspace_normal_off);
        resourceIds.put("btn_keyboard_key_backspace_normal_on", R.drawable.theme2_btn_keyboard_key_backspace_normal_on);
        resourceIds.put("btn_keyboard_key_shift_normal_off", R.drawable.theme2_btn_keyboard_key_shift_normal_off);
        resourceIds.put("btn_keyboard_key_shift_normal_on", R.drawable.theme2_btn_keyboard_key_shift_normal_on);
        resourceIds.put("btn_keyboard_key_enter_func_normal", R.drawable.theme2_btn_keyboard_key_enter_func_normal);
        resourceIds.put("btn_keyboard_key_enter_func_pressed", R.drawable.theme2_btn_keyboard_key_enter_func_pressed);
        resourceIds.put("btn_keyboard_key_normal", R.drawable.theme2_btn_keyboard_key_charkey_func_normal);
        resourceIds.put("btn_keyboard_key_pressed", R.drawable.theme2_btn_keyboard_key_charkey_func_pressed);
        resourceIds.put("btn_keyboard_key_bottomleft_normal", R.drawable.theme2_btn_keyboard_key_bottomleft_normal);
        resourceIds.put("btn_keyboard_key_bottomleft_pressed", R.drawable.theme2_btn_keyboard_key_bottomleft_pressed);
        resourceIds.put("btn_keyboard_key_bottomright_normal", R.drawable.theme2_btn_keyboard_key_bottomright_normal);
        resourceIds.put("btn_keyboard_key_bottomright_pressed", R.drawable.theme2_btn_keyboard_key_bottomright_pressed);
        resourceIds.put("btn_keyboard_key_charkey_func_normal", R.drawable.theme2_btn_keyboard_key_charkey_func_normal);
        resourceIds.put("btn_keyboard_key_charkey_func_pressed", R.drawable.theme2_btn_keyboard_key_charkey_func_pressed);
        resourceIds.put("keyboard_symbols_background", R.drawable.theme2_keyboard_popup_panel_background);
        // As in the green map, this later put replaces the theme2_preview_img id for
        // keyboard_popup_panel_background.
        resourceIds.put("keyboard_popup_panel_background", R.drawable.theme2_keyboard_popup_panel_background);

        resourceIds.put("font_color", R.color.theme2_font_color);
        resourceIds.put("prediction_color", R.color.theme2_prediction_color);
        resourceIds.put("prediction_select_color", R.color.theme2_prediction_select_color);
        resourceIds.put("popup_text_color", R.color.theme2_font_color);

        resourceIds.put("font", R.string.theme2_font);

        resourceIds.put("bold", R.integer.theme2_bold);
        resourceIds.put("italic", R.integer.theme2_italic);
        resourceIds.put("inner_shadow", R.integer.theme2_inner_shadow);
        resourceIds.put("drop_shadow", R.integer.theme2_drop_shadow);
        resourceIds.put("outer_glow", R.integer.theme2_outer_glow);

        resourceIds.put("anim", R.raw.movie_uri_white);

        return resourceIds;
    }

    // Integer.MAX_VALUE marks a color as not set by the theme
    private void initStartValues() {
        // Seeds only the four colours that initPersistentSettings compares with the sentinel; the
        // effect colours, keyFontColor and predictionColor keep whatever their class starts them
        // with.
        fontColorCustom.setValue(Integer.MAX_VALUE);
        fontPredictionColorCustom.setValue(Integer.MAX_VALUE);
        fontPredictionSelectColorCustom.setValue(Integer.MAX_VALUE);
        fontPopupTextColor.setValue(Integer.MAX_VALUE);
        themeFont.value = null;
    }

    /**
     * Hands the whole name-keyed map to each registered resource through applyValue, then pushes
     * effects and colours to preferences. sp must be non-null. themeTag must also be non-null
     * whenever the theme leaves all three tracked colours unset, because that branch calls
     * contains on it.
     */
    public void loadResources(HashMap<String, BaseThemeResource> resources, SharedPreferences sp, String themeTag) {
        for (BaseThemeResource resource : getAll()) {
            resource.applyValue(resources);
        }
        initPersistentSettings(sp, themeTag);
    }

    /**
     * Dispatches on the runtime type, and the first matching branch wins: a
     * DrawableSelectorThemeResource is a DrawableThemeResource, so it loads through loadFrom. A
     * registered type outside this chain is skipped without error, and the values returned by the
     * calls are discarded here.
     */
    public void loadResources(Resources resources, SharedPreferences sp, String themeTag) {
        for (BaseThemeResource resource : resourceMap.values()) {
            if (resource instanceof StringThemeResource) {
                ((StringThemeResource) resource).getValue(resources, themeTag);
            } else if (resource instanceof BooleanThemeResource) {
                ((BooleanThemeResource) resource).getBoolean(resources, themeTag);
            } else if (resource instanceof ColorThemeResource) {
                ((ColorThemeResource) resource).getValue(resources, themeTag);
            } else if (resource instanceof IntegerThemeResource) {
                ((IntegerThemeResource) resource).getValue(resources, themeTag);
            } else if (resource instanceof DrawableThemeResource) {
                ((DrawableThemeResource) resource).loadFrom(resources, themeTag);
            } else if (resource instanceof MovieRawThemeResource) {
                ((MovieRawThemeResource) resource).readUri(resources, themeTag);
            } else if (resource instanceof FractionThemeResource) {
                ((FractionThemeResource) resource).getValue(resources, themeTag);
            } else if (resource instanceof JsonThemeResource) {
                ((JsonThemeResource) resource).load(resources, themeTag);
            }
        }
        // Must run after the loop, because initPersistentSettings reads the values the loop just loaded.
        initPersistentSettings(sp, themeTag);
    }

    /**
     * Copies the theme's text effects and colours into preferences in two independent blocks. Each
     * custom block runs only while its flag, effects.setings.custom or colors.setings.custom, is
     * false, and it sets that flag true. A later theme therefore cannot overwrite the values the
     * first one stored until something else clears the flag.
     */
    public void initPersistentSettings(SharedPreferences sp, String themeTag) {
        // Any one of the five flags is enough; when all are false, nothing is written, not even
        // the flag. Example: a theme with only bold on writes the flag, bold true, the other four
        // flags false, and all three effect colours as they stand.
        if (bold.is || italic.is ||
                innerShadow.is || dropShadow.is || outerGlow.is) {
            if (!sp.getBoolean("effects.setings.custom", false)) {
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("effects.setings.custom", true);
                ed.putBoolean("font.settings.bold.key", bold.is);
                ed.putBoolean("font.settings.italic.key", italic.is);
                ed.putBoolean("font.settings.inner.shadow.key", innerShadow.is);
                ed.putInt("font.settings.inner.shadow.colorKeyBottomLayer.key", innerShadowColor.intValue());
                ed.putBoolean("font.settings.drop.shadow.key", dropShadow.is);
                ed.putInt("font.settings.drop.shadow.colorKeyBottomLayer.key", dropShadowColor.intValue());
                ed.putBoolean("font.settings.outer.glow.key", outerGlow.is);
                ed.putInt("font.settings.outer.glow.colorKeyBottomLayer.key", outerGlowColor.intValue());
                // SharedPreferences.apply updates the in-memory values before it returns and
                // writes them to disk in the background.
                ed.apply();
            }
        }
        // popup_text_color alone does not enter this branch. Example: only font_color set to
        // 0xFF000000 writes the flag and puts 0xFF000000 in both font keys. The prediction and
        // select keys get Integer.MAX_VALUE (2147483647), since the sentinels are written
        // unchanged, and the popup key falls back to 0xFF000000.
        if (fontColorCustom.intValue() != Integer.MAX_VALUE ||
                fontPredictionColorCustom.intValue() != Integer.MAX_VALUE ||
                fontPredictionSelectColorCustom.intValue() != Integer.MAX_VALUE) {
            if (!sp.getBoolean("colors.setings.custom", false)) {
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("colors.setings.custom", true);
                // Each colour goes to both a custom key and a default key, except popup text,
                // which has only a custom key.
                ed.putInt("colorKeyBottomLayer.settings.custom.font.key", fontColorCustom.intValue());
                ed.putInt("colorKeyBottomLayer.settings.default.font.key", fontColorCustom.intValue());
                ed.putInt("colorKeyBottomLayer.settings.custom.prediction.colorKeyBottomLayer.key", fontPredictionColorCustom.intValue());
                ed.putInt("colorKeyBottomLayer.settings.default.prediction.key", fontPredictionColorCustom.intValue());
                ed.putInt("colorKeyBottomLayer.settings.custom.prediction.select.key", fontPredictionSelectColorCustom.intValue());
                ed.putInt("colorKeyBottomLayer.settings.default.prediction.select.key", fontPredictionSelectColorCustom.intValue());
                // popup text falls back to the font color when the theme sets none
                ed.putInt("colorKeyBottomLayer.settings.custom.popup.font.key", fontPopupTextColor.intValue() == Integer.MAX_VALUE ? fontColorCustom.intValue() : fontPopupTextColor.intValue());
                ed.apply();
            }
        } else {
            // Reached only when the theme leaves all three tracked colours unset. The tag is
            // matched as a substring, so any tag containing the prefix qualifies, and a null tag
            // throws here. Unlike the custom blocks, this branch checks no flag.
            if (themeTag.contains(DEFAULT_THEME_TAG)) {
                SharedPreferences.Editor ed = sp.edit();

                ed.putInt("colorKeyBottomLayer.settings.default.font.key", keyFontColor.intValue());

                ed.putInt("colorKeyBottomLayer.settings.default.prediction.key", predictionColor.intValue());

                // The select-state default reuses predictionColor; this path has no separate
                // select colour.
                ed.putInt("colorKeyBottomLayer.settings.default.prediction.select.key", predictionColor.intValue());
                ed.apply();
            }
        }
    }

    /**
     * Hands the same id map, such as one from getGreenResources or getWhiteResources, to every
     * registered resource. Unlike both loadResources overloads, it does not call
     * initPersistentSettings, so the preferences are left untouched.
     */
    public void applyResources(HashMap<String, Integer> resourceIds) {
        for (BaseThemeResource resource : resourceMap.values()) {
            resource.applyResourceId(resourceIds);
        }
    }

    /**
     * Returns the live values view of resourceMap, not a copy: removing an element through it
     * removes the registration, and its order is unspecified.
     */
    public Collection<BaseThemeResource> getAll() {
        return resourceMap.values();
    }

    /**
     * The key the resource is registered under, which stays its file name when its resourceName
     * is overridden; null for a resource of another dict.
     */
    public String getKey(BaseThemeResource resource) {
        // Compares by identity, so an alternate instance with a registered name, such as
        // popupBackground's keyboard_popup_panel_background alternate, is not found. The scan is
        // linear in the number of registered resources.
        for (Map.Entry<String, BaseThemeResource> entry : resourceMap.entrySet()) {
            if (entry.getValue() == resource) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Frees the loaded drawables.
     */
    public void release() {
        // Frees the registered resources first, then keyBackgroundLayerList, which sits outside
        // the map.
        for (BaseThemeResource resource : resourceMap.values()) {
            resource.release();
        }
        keyBackgroundLayerList.release();
    }

    /**
     * Resets the same fields that initStartValues sets. Calling it before reloading keeps colors
     * or a font from an earlier theme from counting as set in initPersistentSettings, if the new load leaves
     * them untouched.
     */
    public void init() {
        // The boolean flags, effect colours, keyFontColor, predictionColor and all drawables are
        // not reset here.
        fontColorCustom.setValue(Integer.MAX_VALUE);
        fontPredictionColorCustom.setValue(Integer.MAX_VALUE);
        fontPredictionSelectColorCustom.setValue(Integer.MAX_VALUE);
        fontPopupTextColor.setValue(Integer.MAX_VALUE);
        themeFont.value = null;
    }
}

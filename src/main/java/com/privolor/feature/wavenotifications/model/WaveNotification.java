/*
 * Holds one notification item whose fields are filled directly, and works out its display title
 * lazily from a list of per-language texts. getTitle fills title and subtitle from text_content
 * whenever title is empty. It prefers the entry whose language equals the device's default
 * language and otherwise falls back to the first entry. Once a non-empty title has been resolved
 * it is kept, even if the device locale changes later. EMPTY is a shared instance, and isEmpty
 * compares against it by identity.
 */
package com.privolor.feature.wavenotifications.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.StringUtils;

public class WaveNotification implements Serializable {
    private static final String TAG = "WaveNotification";
    public String notif_id;
    // type: kb_theme | app_screen | other_app
    public String type;
    private String title;
    private String subtitle;
    public String action; // action: new_tab | top_tab | custom_theme
    public String icon;
    public String preview = "zerogravityanimatedkeyboard_preview_img_474_large.jpg";
    public String cover;
    public String day;
    public String time;
    public List<TextContent> text_content = null;
    public boolean shown = false;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public static final String ACTION_OPEN_NEW = "new_tab"; //open in app new tab
    public static final String ACTION_OPEN_TOP = "top_tab"; //open in top tab
    public static final String ACTION_OPEN_LOCAL = "local_tab"; //open in local section of content
    public static final String ACTION_OPEN_CUSTOM_THEME = "custom_theme"; //open custom theme

    public static final String TYPE_KB_THEME = "kb_theme";
    public static final String TYPE_SCREEN_APP = "app_screen";
    public static final String TYPE_APP = "other_app";

    /**
     * equals is not overridden, so isEmpty returns true only for this very instance; a
     * field-for-field copy of it does not count as empty.
     */
    public static final WaveNotification EMPTY = new WaveNotification();
    public static final List<String> TYPES = Arrays.asList(TYPE_KB_THEME, TYPE_SCREEN_APP, TYPE_APP);
    public static final List<String> ACTIONS = Arrays.asList(ACTION_OPEN_NEW, ACTION_OPEN_TOP, ACTION_OPEN_CUSTOM_THEME);

    /**
     * Matching is an exact string comparison against Locale.getLanguage, which gives only the
     * language part, such as "de". Example: with default language "de" and entries for "en" and
     * "de", the "de" pair is taken. With only "en" and "fr", a warning is logged and the "en" pair
     * is taken.
     */
    private void findContentForDefaultLocale() {
        if (text_content == null || text_content.size() <= 0) {
            Log.w(TAG, "findContentForDefaultLocale - Empty translations, default to empty title, subtitle.");
            // Empty strings keep getTitle from returning null, but because the title stays empty,
            // each later getTitle call runs this lookup again.
            title = "";
            subtitle = "";
            return;
        }

        String locale = Locale.getDefault().getLanguage();
        for (TextContent content : text_content) {
            if (locale.equals(content.getLanguage())) {
                title = content.getTitle();
                subtitle = content.getSubtitle();
                return;
            }
        }

        Log.w(TAG, "findContentForDefaultLocale - No translation found for language " + locale + ". Using first translation as default.");
        TextContent content = text_content.get(0);
        title = content.getTitle();
        subtitle = content.getSubtitle();
    }

    public String getTitle() {
        if (StringUtils.isEmpty(title)) {
            findContentForDefaultLocale();
        }

        return title;
    }

    public boolean isEmpty() {
        return EMPTY.equals(this);
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}

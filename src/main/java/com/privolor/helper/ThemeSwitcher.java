package com.privolor.helper;

import android.content.Context;
import android.util.Log;

import com.privolor.data.PackageName;

import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.theme.ThemeApp;

/**
 * Makes an installed theme the keyboard's theme, by its package name.
 */
public class ThemeSwitcher {

    private static final String TAG = "ThemeSwitcher";

    private Context context;

    public ThemeSwitcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Selects the theme of that package; a package that is not an installed theme changes nothing.
     */
    public void applyThemeByPackage(String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        ThemeApp theme = ThemeManager2.getTheme(PackageName.from(packageName));
        if (theme == null) {
            Log.d(TAG, "applyThemeByPackage: not installed " + packageName);
            return;
        }
        ThemeManager.getInstance(context).selectTheme(theme);
    }

    public void release() {
        context = null;
    }
}

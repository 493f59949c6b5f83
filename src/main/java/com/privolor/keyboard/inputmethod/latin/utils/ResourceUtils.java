/*
 * Static helpers that read sizes and screen traits from the app's resources and default shared
 * preferences; the private constructor keeps the class from being instantiated from outside.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import keyboard.KeyboardUtils;

/**
 * Screen and keyboard sizes.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The keyboard height the settings give, resize factor included. */
    public static int getKeyboardHeight(final Context context) {
        // The height comes from KeyboardUtils, which reads it from the default shared preferences
        // together with the resources.
        return KeyboardUtils.getKeyboardHeight(PreferenceManager.getDefaultSharedPreferences(context),
                context.getResources());
    }

    public static int getScreenHeight(final Resources res) {
        return res.getDisplayMetrics().heightPixels;
    }

    /** The system navigation bar height, 0 when the system has none. */
    public static int getNavigationBarHeight(final Context context) {
        final Resources res = context.getResources();
        // getIdentifier returns 0 when the platform defines no such dimension, so the id > 0 check
        // yields 0 instead of a failed lookup.
        final int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(final Resources res) {
        // A smallest width of 411dp gives false, one of 600dp or more (e.g. 800dp) gives true.
        return res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

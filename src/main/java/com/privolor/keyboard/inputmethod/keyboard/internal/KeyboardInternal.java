package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The set of key icons, looked up by icon id. ICON_SET is the one the key drawing uses.
 */
public class KeyboardInternal {
    public static final int ICON_UNDEFINED = 0;

    public static final KeyboardInternal ICON_SET = new KeyboardInternal();

    private final SparseArray<Drawable> icons = new SparseArray<>();

    /** Loads the icons of the current theme into ICON_SET. */
    public void load() {
        ICON_SET.initialize();
    }

    /** Starts from an empty set; keys without an icon draw their label. */
    public void initialize() {
        icons.clear();
    }

    public void setIcon(final int iconId, final Drawable icon) {
        icons.put(iconId, icon);
    }

    public Drawable getIconDrawable(final int iconId) {
        if (iconId == ICON_UNDEFINED) return null;
        return icons.get(iconId);
    }
}

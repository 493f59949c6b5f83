/*
 * Bundles the values that tell one built keyboard apart; they are set once in the constructor and
 * only read afterwards. toString prints all of them except the subtype.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.view.inputmethod.InputMethodSubtype;

/**
 * Identifies a built keyboard: its layout name, the field's mode, the subtype and the width.
 */
public final class KeyboardId {
    /**
     * Field modes that KeyboardLayoutSet.Builder derives from an editor's input type; PHONE and
     * NUMBER swap the main keyboard for a keypad.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_IM = 3;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;

    public final String mName;
    public final int mode;
    public final InputMethodSubtype subtype;
    public final int width;
    public final int height;
    public final int imeAction;

    /**
     * Every argument is stored as given; KeyboardLayoutSet passes null for the subtype.
     */
    public KeyboardId(String name, int mode, InputMethodSubtype subtype, int width, int height, int imeAction) {
        this.mName = name;
        this.mode = mode;
        this.subtype = subtype;
        this.width = width;
        this.height = height;
        this.imeAction = imeAction;
    }

    @Override
    public String toString() {
        return "[" + mName + " mode=" + mode + " " + width + "x" + height + " action=" + imeAction + "]";
    }
}

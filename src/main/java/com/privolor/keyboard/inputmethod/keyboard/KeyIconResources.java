package com.privolor.keyboard.inputmethod.keyboard;

import java.util.HashMap;

/**
 * Drawable resource ids of key icons, by key code and by label. Keys found in neither draw their
 * label.
 */
public final class KeyIconResources {
    public static final HashMap<Integer, Integer> codeResIds = new HashMap<>();
    public static final HashMap<String, Integer> labelResIds = new HashMap<>();

    private KeyIconResources() {
    }
}

/*
 * Holds the finished size and key list of one keyboard, copied once from a KeyStyle parameter
 * object at construction. The most common key height and width fall back to the plain key size
 * when the parameters leave them at 0. KeyDetector halves that height to get its nearest-key
 * allowance. Lookups scan the key list in order.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import keydraw.KeyDrawSettings;
import tc.KeyStyle;

/**
 * A built keyboard: its id, its size and its keys.
 */
public class Keyboard {
    public final KeyboardId mId;
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    public final int mTopPadding;
    public final int mMostCommonKeyHeight;
    public final int mMostCommonKeyWidth;
    public final int mVerticalGap;
    public final int mMoreKeysTemplate;
    public final KeyDrawSettings mKeyVisualAttributes;
    public final KeyboardInternal mIconsSet;
    private final List<Key> keys;

    public Keyboard(final KeyStyle params) {
        mId = params.id;
        mOccupiedWidth = params.width;
        mOccupiedHeight = params.height;
        mTopPadding = params.topPadding;
        // A 0 here means the parameters never set a most-common height; KeyboardLayoutSet sets
        // both fields to the same value, so either path gives the height divided by the row count.
        mMostCommonKeyHeight = params.mostCommonKeyHeight != 0 ? params.mostCommonKeyHeight : params.keyHeight;
        mMostCommonKeyWidth = params.mostCommonKeyWidth != 0 ? params.mostCommonKeyWidth : params.keyWidth;
        mVerticalGap = params.verticalGap;
        mMoreKeysTemplate = params.moreKeysTemplate;
        mKeyVisualAttributes = params.keyVisualAttributes;
        mIconsSet = params.iconsSet;
        // The list is copied before it is wrapped, so keys added to params later do not appear,
        // and callers of getKeys() cannot modify it.
        keys = Collections.unmodifiableList(new ArrayList<>(params.keys));
    }

    public List<Key> getKeys() {
        return keys;
    }

    /** The first key sending this code, or null. */
    public Key getKey(final int code) {
        // Linear scan in list order, so when two keys share a code the one added first wins.
        for (final Key key : keys) {
            if (key.getCode() == code) return key;
        }
        return null;
    }

    /**
     * Compares references, not equals, so it answers whether this exact Key object belongs to this
     * keyboard; a key kept from a keyboard that has since been replaced returns false.
     */
    public boolean hasKey(final Key aKey) {
        for (final Key key : keys) {
            if (key == aKey) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return String.valueOf(mId);
    }
}

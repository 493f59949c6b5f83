/*
 * Mutable holder of the values a keyboard is built from, filled by a builder before the keyboard
 * is constructed; keys collects Key objects in the order addKey receives them.
 */
package tc;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardId;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardInternal;

import java.util.ArrayList;

import keydraw.KeyDrawSettings;

/**
 * The parameters a keyboard is built from: its id, sizes, paddings, gaps and the keys added so
 * far.
 */
public class KeyStyle {
    public KeyboardId id;
    public int width;
    public int height;
    public int paddedWidth;
    public int paddedHeight;
    public int topPadding;
    public int bottomPadding;
    public int horizontalGap;
    public int verticalGap;
    public int keyWidth;
    public int keyHeight;
    public int mostCommonKeyHeight;
    public int mostCommonKeyWidth;
    public int moreKeysTemplate;
    public KeyDrawSettings keyVisualAttributes;
    /**
     * Defaults to the shared ICON_SET, so a keyboard uses it unless a builder assigns another set.
     */
    public KeyboardInternal iconsSet = KeyboardInternal.ICON_SET;
    public final ArrayList<Key> keys = new ArrayList<>();

    public void addKey(final Key key) {
        keys.add(key);
    }
}

/*
 * Describes one key as fixed data plus mutable pressed, enabled and edge state. The is/has getters
 * decode the flag words through bit masks. Hit testing and distance work on the key rectangle,
 * widened by the gaps taken from KeyStyle. The select methods pick sizes and colours from
 * KeyDrawParams for drawing, and GestureTracker drives onPressed and onReleased, which switch the
 * drawable state.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardInternal;
import com.privolor.keyboard.inputmethod.keyboard.internal.MoreKeySpec;

import keydraw.KeyDrawParams;
import keydraw.KeyDrawSettings;
import tc.KeyStyle;

/**
 * One key of a keyboard: what it sends (a code, or text for code -4), what it shows, where it
 * sits, its long-press keys and its pressed/enabled state.
 */
public class Key {
    /**
     * A key with this code sends getOutputText() instead of a code, as GestureTracker does on
     * release.
     */
    public static final int CODE_OUTPUT_TEXT = -4;

    /**
     * Bits of labelFlags, each tested by a getter below; 0x80000000 is the sign bit of the int.
     */
    public static final int LABEL_FLAGS_ALIGN_LEFT = 0x01;
    public static final int LABEL_FLAGS_ALIGN_RIGHT = 0x02;
    public static final int LABEL_FLAGS_ALIGN_LEFT_OF_CENTER = 0x08;
    public static final int LABEL_FLAGS_HAS_POPUP_HINT = 0x200;
    public static final int LABEL_FLAGS_HAS_SHIFTED_LETTER_HINT = 0x400;
    public static final int LABEL_FLAGS_HAS_HINT_LABEL = 0x800;
    public static final int LABEL_FLAGS_WITH_ICON_LEFT = 0x1000;
    public static final int LABEL_FLAGS_WITH_ICON_RIGHT = 0x2000;
    public static final int LABEL_FLAGS_AUTO_X_SCALE = 0x4000;
    public static final int LABEL_FLAGS_FOLLOW_KEY_LABEL_RATIO = 0x10000;
    public static final int LABEL_FLAGS_DISABLE_ADDITIONAL_MORE_KEYS = 0x80000000;

    /**
     * Bits of moreKeysFlags, read by the more-keys getters.
     */
    public static final int MORE_KEYS_FLAGS_FIXED_COLUMN_ORDER = 0x100;
    public static final int MORE_KEYS_FLAGS_HAS_LABELS = 0x40000000;
    public static final int MORE_KEYS_FLAGS_NEEDS_DIVIDERS = 0x20000000;
    public static final int MORE_KEYS_FLAGS_NO_PANEL_AUTO_MORE_KEY = 0x10000000;

    public static final int BACKGROUND_TYPE_NORMAL = 1;
    public static final int BACKGROUND_TYPE_FUNCTIONAL = 2;
    public static final int BACKGROUND_TYPE_ACTION = 5;
    public static final int BACKGROUND_TYPE_SPACEBAR = 6;

    /**
     * Shared arrays returned by getCurrentDrawableState; callers must not change them.
     */
    private static final int[] STATE_NORMAL = {};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private final int code;
    private final String label;
    private final String hintLabel;
    private final String outputText;
    private final int iconId;
    private final int labelFlags;
    private final int backgroundType;
    private final MoreKeySpec[] moreKeys;
    private final int moreKeysColumn;
    private final int moreKeysFlags;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int horizontalGap;
    private final int verticalGap;
    private final boolean emoji;
    private int edgeFlags;
    private boolean pressed;
    private boolean enabled = true;

    /**
     * A key built in code. x and y are the top left corner; the gaps of params surround the key.
     */
    public Key(KeyStyle params, String label, String hintLabel, int iconId, int code, String outputText,
               int x, int y, int width, int height, int labelFlags, int backgroundType) {
        this(params, label, hintLabel, iconId, code, outputText, x, y, width, height, labelFlags,
                backgroundType, null, 0, 0);
    }

    public Key(KeyStyle params, String label, String hintLabel, int iconId, int code, String outputText,
               int x, int y, int width, int height, int labelFlags, int backgroundType,
               MoreKeySpec[] moreKeys, int moreKeysColumn, int moreKeysFlags) {
        this.label = label;
        this.hintLabel = hintLabel;
        this.iconId = iconId;
        this.code = code;
        this.outputText = outputText;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.labelFlags = labelFlags;
        this.backgroundType = backgroundType;
        this.moreKeys = moreKeys;
        this.moreKeysColumn = moreKeysColumn;
        this.moreKeysFlags = moreKeysFlags;
        // Without a style the key has no gaps, so hit testing uses the bare rectangle.
        this.horizontalGap = params != null ? params.horizontalGap : 0;
        this.verticalGap = params != null ? params.verticalGap : 0;
        // && binds before ||: a code above 0x2000 that needs two chars (a supplementary code point
        // such as 0x1F600), or one from 0x2600 to 0x27FF, counts as emoji; 'a' (0x61) does not.
        this.emoji = code > 0x2000 && Character.charCount(code) == 2 || (code >= 0x2600 && code < 0x2800);
    }

    /** A key of a long-press panel, built from its spec. */
    public Key(KeyStyle params, MoreKeySpec spec, int x, int y, int width, int height, int labelFlags) {
        // Panel keys take the spec's label, icon, code and text, with no hint label and the normal
        // background.
        this(params, spec.label, null, spec.iconId, spec.code, spec.outputText, x, y, width, height,
                labelFlags, BACKGROUND_TYPE_NORMAL);
    }

    /** A copy that keeps the pressed and enabled state of the original. */
    public Key(Key key) {
        this.code = key.code;
        this.label = key.label;
        this.hintLabel = key.hintLabel;
        this.outputText = key.outputText;
        this.iconId = key.iconId;
        this.labelFlags = key.labelFlags;
        this.backgroundType = key.backgroundType;
        // The more-keys array is shared with the original, not copied.
        this.moreKeys = key.moreKeys;
        this.moreKeysColumn = key.moreKeysColumn;
        this.moreKeysFlags = key.moreKeysFlags;
        this.x = key.x;
        this.y = key.y;
        this.width = key.width;
        this.height = key.height;
        this.horizontalGap = key.horizontalGap;
        this.verticalGap = key.verticalGap;
        this.emoji = key.emoji;
        this.edgeFlags = key.edgeFlags;
        this.pressed = key.pressed;
        this.enabled = key.enabled;
    }

    /** An empty place in a row: it sends nothing and draws nothing. */
    public static class Spacer extends Key {
        public Spacer(KeyStyle params, int x, int y, int width, int height) {
            // Code 0, no label and no icon; background type 0 matches none of the BACKGROUND_TYPE
            // constants.
            super(params, null, null, KeyboardInternal.ICON_UNDEFINED, 0, null, x, y, width, height, 0, 0);
        }
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public String getOutputText() {
        return outputText;
    }

    public MoreKeySpec[] getMoreKeys() {
        return moreKeys;
    }

    public int getMoreKeysColumn() {
        // An explicit column count wins; otherwise all more keys go in one row, so 0 columns and 5
        // more keys give 5; with no more keys the result is 1.
        return moreKeysColumn > 0 ? moreKeysColumn : (moreKeys != null ? moreKeys.length : 1);
    }

    public boolean isFixedColumnOrderMoreKeys() {
        return (moreKeysFlags & MORE_KEYS_FLAGS_FIXED_COLUMN_ORDER) != 0;
    }

    public boolean hasLabelsInMoreKeys() {
        return (moreKeysFlags & MORE_KEYS_FLAGS_HAS_LABELS) != 0;
    }

    public boolean needsDividersInMoreKeys() {
        return (moreKeysFlags & MORE_KEYS_FLAGS_NEEDS_DIVIDERS) != 0;
    }

    public boolean hasNoPanelAutoMoreKey() {
        return (moreKeysFlags & MORE_KEYS_FLAGS_NO_PANEL_AUTO_MORE_KEY) != 0;
    }

    public int getMoreKeyLabelFlags() {
        // Labelled more keys get the label-ratio flag, which makes selectTextSize use the label
        // size even for a single letter.
        return hasLabelsInMoreKeys() ? LABEL_FLAGS_FOLLOW_KEY_LABEL_RATIO : 0;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDrawX() {
        return x;
    }

    public int getDrawWidth() {
        return width;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isSpacer() {
        return this instanceof Spacer;
    }

    /** True when the point is inside the key or the gaps that belong to it. */
    public boolean isOnKey(final int px, final int py) {
        // Half-open ranges with floor(gap/2) on the left or top and the rest on the right or
        // bottom: x 10, width 40 and gap 5 cover 8 to 52, and the next key at 55 starts at 53, so
        // neighbours never both claim a point.
        return px >= x - horizontalGap / 2 && px < x + width + horizontalGap - horizontalGap / 2
                && py >= y - verticalGap / 2 && py < y + height + verticalGap - verticalGap / 2;
    }

    /** Squared distance from the point to the nearest edge of the key; zero inside. */
    public int squaredDistanceToEdge(final int px, final int py) {
        // Squaring avoids a root; for the point (0,0) and a key at (3,4), dx 3 and dy 4 give 25.
        final int dx = px < x ? x - px : (px > x + width ? px - (x + width) : 0);
        final int dy = py < y ? y - py : (py > y + height ? py - (y + height) : 0);
        return dx * dx + dy * dy;
    }

    public void markAsTopEdge(KeyStyle params) {
        // Edge bits 0x04 (top) and 0x08 (bottom) are only ever set, and the copy constructor
        // carries them over.
        edgeFlags |= 0x04;
    }

    public void markAsBottomEdge(KeyStyle params) {
        edgeFlags |= 0x08;
    }

    public boolean noKeyPreview() {
        // Negative codes other than -4 show no preview, nor do space, newline and spacers; a -4
        // text key does show one.
        return code < 0 && code != CODE_OUTPUT_TEXT || code == ' ' || code == '\n' || isSpacer();
    }

    public String getPreviewLabel() {
        return label;
    }

    public Drawable getPreviewIcon(KeyboardInternal iconSet) {
        return iconSet != null ? iconSet.getIconDrawable(iconId) : null;
    }

    public Drawable getIcon(KeyboardInternal iconSet, int alpha) {
        final Drawable icon = iconSet != null ? iconSet.getIconDrawable(iconId) : null;
        if (icon != null) {
            // The alpha is set on the drawable the icon set returns, before it is handed back;
            // with no icon set the result is null.
            icon.setAlpha(alpha);
        }
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void onPressed() {
        pressed = true;
    }

    public void onReleased() {
        pressed = false;
    }

    public int[] getCurrentDrawableState() {
        // Flips with onPressed and onReleased; the pressed array holds only state_pressed.
        return pressed ? STATE_PRESSED : STATE_NORMAL;
    }

    public boolean isLongPressEnabled() {
        // Only keys with more keys report a long press; GestureTracker also arms one for space and
        // code -10 on its own.
        return moreKeys != null;
    }

    public boolean altCodeWhileTyping() {
        return false;
    }

    public boolean isEmoji() {
        return emoji;
    }

    public boolean isAlignLeft() {
        return (labelFlags & LABEL_FLAGS_ALIGN_LEFT) != 0;
    }

    public boolean isAlignRight() {
        return (labelFlags & LABEL_FLAGS_ALIGN_RIGHT) != 0;
    }

    public boolean isAlignLeftOfCenter() {
        return (labelFlags & LABEL_FLAGS_ALIGN_LEFT_OF_CENTER) != 0;
    }

    public boolean hasLabelWithIconLeft() {
        return (labelFlags & LABEL_FLAGS_WITH_ICON_LEFT) != 0;
    }

    public boolean hasLabelWithIconRight() {
        return (labelFlags & LABEL_FLAGS_WITH_ICON_RIGHT) != 0;
    }

    public boolean needsXScale() {
        return (labelFlags & LABEL_FLAGS_AUTO_X_SCALE) != 0;
    }

    public boolean hasPopupHint() {
        return (labelFlags & LABEL_FLAGS_HAS_POPUP_HINT) != 0;
    }

    public boolean hasShiftedLetterHint() {
        // The flag alone is not enough; without a hint label there is nothing to show.
        return (labelFlags & LABEL_FLAGS_HAS_SHIFTED_LETTER_HINT) != 0 && hintLabel != null;
    }

    public boolean hasHintLabel() {
        return (labelFlags & LABEL_FLAGS_HAS_HINT_LABEL) != 0;
    }

    public Typeface selectTypeface(KeyDrawParams params) {
        return params.typeface;
    }

    /** One-letter labels use the letter size; longer labels the label size. */
    public int selectTextSize(KeyDrawParams params) {
        // Code points are counted, not chars: a single supplementary character of length 2 still
        // gets letterSize, while "ab" gets labelSize, as does any label carrying the label-ratio
        // flag.
        if (label != null && label.codePointCount(0, label.length()) == 1
                && (labelFlags & LABEL_FLAGS_FOLLOW_KEY_LABEL_RATIO) == 0) {
            return params.letterSize;
        }
        return params.labelSize;
    }

    public int selectPreviewTextSize(KeyDrawParams params) {
        return params.previewTextSize;
    }

    public int selectHintTextSize(KeyDrawParams params) {
        return params.hintLabelSize;
    }

    public int selectHintTextColor(KeyDrawParams params) {
        return params.hintLabelColor;
    }

    public KeyDrawSettings getVisualAttributes() {
        return null;
    }

    @Override
    public String toString() {
        // Shows the label, or the code when there is none, then position, size and a pressed mark.
        return "Key[" + (label != null ? label : code) + " " + x + "," + y + " " + width + "x" + height
                + (pressed ? " pressed" : "") + "]";
    }
}

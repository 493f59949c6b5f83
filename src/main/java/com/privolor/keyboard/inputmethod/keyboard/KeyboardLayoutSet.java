/*
 * A Builder reads the editor's input type and enter action, and the set's constructor reads the
 * keyboard width and height from preferences and resources. getKeyboard turns an element number
 * into a target layout and adds the live shift state for letter layouts. It then looks the result
 * up in a static cache shared by every set; on a miss it builds rows of keys through RowsBuilder
 * and stores the keyboard. Because the cache is static, keyboards outlive the set that built them
 * until clearCache(), and a new shift state, mode, action or size adds an entry instead of
 * replacing one.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.privolor.keyboard.inputmethod.keyboard.internal.MoreKeySpec;

import java.util.HashMap;
import java.util.Locale;

import keyboard.KeyboardUtils;
import state.KeyboardStateTracker;
import tc.KeyStyle;

/**
 * The keyboards for one editor field, by element: 0 the main keyboard (letters, or the phone or
 * number pad when the field asks for one), 1 emoji, 2 symbols, 3 number pad, 4 settings (the
 * letters), 5 more symbols, 6 phone pad. The letters follow the state tracker's shift state. The
 * keyboards span the screen width and are as high as the keyboard height setting says. Built
 * keyboards are cached until clearCache().
 */
public final class KeyboardLayoutSet {
    public static final int ELEMENT_MAIN = 0;
    public static final int ELEMENT_EMOJI = 1;
    public static final int ELEMENT_SYMBOLS = 2;
    public static final int ELEMENT_NUMBER = 3;
    public static final int ELEMENT_SETTINGS = 4;
    public static final int ELEMENT_MORE_SYMBOLS = 5;
    public static final int ELEMENT_PHONE = 6;

    public static final int CODE_SHIFT = -1;
    public static final int CODE_CAPSLOCK = -2;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_DELETE = -5;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_SYMBOL_SHIFT = -13;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    /**
     * Keyed by "target:shift:mode:action:WxH"; entries are never removed one at a time, only all
     * at once by clearCache().
     */
    private static final HashMap<String, Keyboard> CACHE = new HashMap<>();

    /**
     * Each character table needs at least three rows: addCharacterRows uses rows 0 and 1 as plain
     * rows, wraps row 2 between the shift and delete keys, and ignores any further rows.
     */
    private static final String[][] LETTERS = {
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"z", "x", "c", "v", "b", "n", "m"},
    };
    private static final String[][] SYMBOLS = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"@", "#", "$", "%", "&", "-", "+", "(", ")"},
            {"*", "\"", "'", ":", ";", "!", "?"},
    };
    private static final String[][] MORE_SYMBOLS = {
            {"~", "`", "|", "\u2022", "\u221a", "\u03c0", "\u00f7", "\u00d7", "\u00b6", "\u2206"},
            {"\u00a3", "\u20ac", "\u00a5", "^", "\u00b0", "=", "{", "}", "\\"},
            {"_", "<", ">", "[", "]", "\u00a9", "\u00ae"},
    };
    private static final String[] EMOJI = {"\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude0d", "\ud83d\ude0e",
            "\ud83d\ude22", "\ud83d\udc4d", "\ud83d\ude4f", "\u2764", "\ud83d\udd25"};
    /**
     * Three rows of three digits; build() adds a fourth column and a fourth row to each pad.
     */
    private static final String[][] NUMBER = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}};
    private static final String[][] PHONE = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}};
    /**
     * Keyed by the lowercase label and looked up before any uppercasing; the values are
     * comma-separated lists handed to MoreKeySpec.parse, and labels not in the map get null.
     */
    private static final HashMap<String, String> MORE_KEYS = new HashMap<>();

    static {
        MORE_KEYS.put("a", "\u00e1,\u00e0,\u00e2,\u00e4,\u00e6,\u00e3,\u00e5,\u0101");
        MORE_KEYS.put("e", "\u00e9,\u00e8,\u00ea,\u00eb,\u0113");
        MORE_KEYS.put("i", "\u00ed,\u00ec,\u00ee,\u00ef,\u012b");
        MORE_KEYS.put("o", "\u00f3,\u00f2,\u00f4,\u00f6,\u00f5,\u0153,\u00f8,\u014d");
        MORE_KEYS.put("u", "\u00fa,\u00f9,\u00fb,\u00fc,\u016b");
        MORE_KEYS.put("c", "\u00e7,\u0107,\u010d");
        MORE_KEYS.put("n", "\u00f1,\u0144");
        MORE_KEYS.put("s", "\u00df,\u015b,\u0161");
        MORE_KEYS.put("y", "\u00fd,\u00ff");
        MORE_KEYS.put(".", "?,!,',\",:,;,-");
        MORE_KEYS.put("1", "\u00b9,\u00bd,\u2153,\u00bc,\u215b");
        MORE_KEYS.put("$", "\u00a2,\u00a3,\u20ac,\u00a5");
    }

    /**
     * Wraps any RuntimeException thrown while building, together with the id of the keyboard that
     * failed.
     */
    public static class KeyboardLayoutSetException extends RuntimeException {
        public final KeyboardId mKeyboardId;

        public KeyboardLayoutSetException(final Throwable cause, final KeyboardId keyboardId) {
            super(cause);
            mKeyboardId = keyboardId;
        }
    }

    private final Context context;
    private final int mode;
    private final int imeAction;
    private final int width;
    private final int height;

    /**
     * Width and height are read only here, so a set built before the size preference changes keeps
     * producing keyboards of the old size.
     */
    private KeyboardLayoutSet(final Builder builder) {
        context = builder.context;
        mode = builder.mode;
        imeAction = builder.imeAction;
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        width = KeyboardUtils.getKeyboardWidth(prefs, res);
        height = KeyboardUtils.getKeyboardHeight(prefs, res);
    }

    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * Falls back to SHIFT_OFF when the controller has no state tracker, so the letters are then
     * built in lower case.
     */
    private static int shiftState() {
        final KeyboardStateTracker tracker = InputViewController.getInstance().getKeyboardStateTracker();
        return tracker != null ? tracker.getShiftState() : KeyboardStateTracker.SHIFT_OFF;
    }

    /**
     * A failed build throws before CACHE.put, so nothing is cached and the next call for the same
     * key tries again.
     */
    public Keyboard getKeyboard(final int element) {
        int target = element;
        // In phone or number fields the main and settings elements become the matching pad; other
        // elements are kept as asked.
        if (element == ELEMENT_MAIN || element == ELEMENT_SETTINGS) {
            if (mode == KeyboardId.MODE_PHONE) target = ELEMENT_PHONE;
            else if (mode == KeyboardId.MODE_NUMBER) target = ELEMENT_NUMBER;
        }
        // Only letter layouts depend on shift; every other target uses 0, so a shift change does
        // not add cache entries for them.
        final int shift = (target == ELEMENT_MAIN || target == ELEMENT_SETTINGS) ? shiftState() : 0;
        // Settings keeps target 4, so it gets its own cache entry even though build() gives it the
        // same letters as main.
        final String cacheKey = target + ":" + shift + ":" + mode + ":" + imeAction + ":" + width + "x" + height;
        Keyboard keyboard = CACHE.get(cacheKey);
        if (keyboard == null) {
            final KeyboardId id = new KeyboardId(nameOf(target), mode, null, width, height, imeAction);
            try {
                keyboard = build(id, target, shift);
            } catch (RuntimeException e) {
                throw new KeyboardLayoutSetException(e, id);
            }
            CACHE.put(cacheKey, keyboard);
        }
        return keyboard;
    }

    /**
     * Main, settings and any unknown element fall through to "qwerty", matching build()'s default
     * branch.
     */
    private static String nameOf(final int element) {
        switch (element) {
            case ELEMENT_EMOJI: return "emoji";
            case ELEMENT_SYMBOLS: return "symbols";
            case ELEMENT_NUMBER: return "number";
            case ELEMENT_MORE_SYMBOLS: return "symbols_shifted";
            case ELEMENT_PHONE: return "phone";
            default: return "qwerty";
        }
    }

    /**
     * Any action not listed, including none and unspecified, gets the return symbol.
     */
    private String enterLabel() {
        switch (imeAction) {
            case EditorInfo.IME_ACTION_GO: return "Go";
            case EditorInfo.IME_ACTION_SEARCH: return "Search";
            case EditorInfo.IME_ACTION_SEND: return "Send";
            case EditorInfo.IME_ACTION_NEXT: return "Next";
            case EditorInfo.IME_ACTION_DONE: return "Done";
            case EditorInfo.IME_ACTION_PREVIOUS: return "Prev";
            default: return "\u23ce";
        }
    }

    /** Lays out rows of equal height; each row's keys share its width by their weights. */
    private static final class RowsBuilder {
        /**
         * Gathers the keys and sizes that become the Keyboard; each builder makes one keyboard.
         */
        final KeyStyle params = new KeyStyle();
        final int rowCount;
        /**
         * Index of the next row; addRow uses it for the row's y and then increments it, so rows
         * run top to bottom in call order.
         */
        int row;

        RowsBuilder(final KeyboardId id, final int rowCount) {
            this.rowCount = rowCount;
            params.id = id;
            params.width = params.paddedWidth = id.width;
            params.height = params.paddedHeight = id.height;
            // Integer division: with height 701 and 4 rows each row is 175 high and the last pixel
            // stays empty. The most common width is a tenth of the keyboard width.
            params.keyHeight = id.height / rowCount;
            params.mostCommonKeyHeight = params.keyHeight;
            params.mostCommonKeyWidth = id.width / 10;
            params.keyWidth = params.mostCommonKeyWidth;
        }

        /** labels[i] with codes[i] (0: the label's first code point) and weights[i]. */
        void addRow(final String[] labels, final int[] codes, final float[] weights, final String[] moreKeys) {
            float total = 0;
            for (final float w : weights) total += w;
            // A row weighing 10 or more fills the width (unit = width / total); a lighter row
            // keeps the ten-key unit and is centred. With width 1000, the nine-key letter row gets
            // unit 100 and starts at x = 50, and a four-key pad row starts at x = 300.
            final float unit = Math.max(total, 10f) == total ? params.width / total : params.width / 10f;
            float x = (params.width - unit * total) / 2f;
            final int y = row * params.keyHeight;
            for (int i = 0; i < labels.length; i++) {
                // Widths are truncated to ints while x accumulates as a float, so one key's
                // rounding loss does not shift the keys after it.
                final int keyWidth = (int) (unit * weights[i]);
                // A code of 0 means the key sends its label's first code point: "q" sends 113 and
                // an uppercased "Q" sends 81.
                final int code = codes[i] != 0 ? codes[i] : labels[i].codePointAt(0);
                final MoreKeySpec[] specs = MoreKeySpec.parse(moreKeys != null ? moreKeys[i] : null);
                // Negative codes and enter get the functional background, space gets the spacebar
                // one, and all other keys the normal one.
                final int backgroundType = code < 0 || code == CODE_ENTER ? Key.BACKGROUND_TYPE_FUNCTIONAL
                        : (code == CODE_SPACE ? Key.BACKGROUND_TYPE_SPACEBAR : Key.BACKGROUND_TYPE_NORMAL);
                params.addKey(new Key(params, labels[i], null, 0, code, null, (int) x, y, keyWidth,
                        params.keyHeight, 0, backgroundType, specs, 0, 0));
                x += unit * weights[i];
            }
            row++;
        }

        Keyboard build() {
            return new Keyboard(params);
        }
    }

    /**
     * Concatenates two arrays into a new one without changing either input.
     */
    private static String[] join(final String[] a, final String... b) {
        final String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static float[] ones(final int n) {
        final float[] w = new float[n];
        java.util.Arrays.fill(w, 1f);
        return w;
    }

    /**
     * Adds three rows from the table; when upper is set, labels and their more-keys are uppercased
     * with Locale.ROOT, so the result does not depend on the device locale.
     */
    private void addCharacterRows(final RowsBuilder b, final String[][] rows, final boolean upper,
                                  final String shiftLabel, final int shiftCode) {
        for (int r = 0; r < 2; r++) {
            // Cloned before uppercasing, so the static tables stay lower case for later builds.
            final String[] labels = rows[r].clone();
            final String[] more = new String[labels.length];
            for (int i = 0; i < labels.length; i++) {
                more[i] = MORE_KEYS.get(labels[i]);
                if (upper) {
                    labels[i] = labels[i].toUpperCase(Locale.ROOT);
                    if (more[i] != null) more[i] = more[i].toUpperCase(Locale.ROOT);
                }
            }
            b.addRow(labels, new int[labels.length], ones(labels.length), more);
        }
        final String[] third = rows[2].clone();
        // Two slots longer than the third row, so index 0 (shift) and the last index (delete) stay
        // null while more[i + 1] lines up with third[i] after the shift key is put in front.
        final String[] more = new String[third.length + 2];
        for (int i = 0; i < third.length; i++) {
            more[i + 1] = MORE_KEYS.get(third[i]);
            if (upper) {
                third[i] = third[i].toUpperCase(Locale.ROOT);
                if (more[i + 1] != null) more[i + 1] = more[i + 1].toUpperCase(Locale.ROOT);
            }
        }
        final String[] labels = join(join(new String[]{shiftLabel}, third), "\u232b");
        final int[] codes = new int[labels.length];
        // Only shift and delete get explicit codes; the zeros between them make the letters send
        // their own code points.
        codes[0] = shiftCode;
        codes[labels.length - 1] = CODE_DELETE;
        final float[] weights = ones(labels.length);
        // 1.5 + 7 × 1 + 1.5 = 10 for the seven-letter row, so the row fills the width with unit =
        // width / 10.
        weights[0] = 1.5f;
        weights[labels.length - 1] = 1.5f;
        b.addRow(labels, codes, weights, more);
    }

    /**
     * The weights total 10, so this row always spans the full width; only the period key offers
     * more keys.
     */
    private void addBottomRow(final RowsBuilder b, final String switchLabel, final int switchCode) {
        b.addRow(new String[]{switchLabel, "\u263a", ",", " ", ".", enterLabel()},
                new int[]{switchCode, CODE_EMOJI, 0, CODE_SPACE, 0, CODE_ENTER},
                new float[]{1.5f, 1f, 1f, 4f, 1f, 1.5f},
                new String[]{null, null, null, null, MORE_KEYS.get("."), null});
    }

    /**
     * Each case starts a fresh RowsBuilder, so no key objects are shared between keyboards.
     */
    private Keyboard build(final KeyboardId id, final int element, final int shift) {
        switch (element) {
            case ELEMENT_SYMBOLS: {
                final RowsBuilder b = new RowsBuilder(id, 4);
                // Both symbol pages send CODE_SYMBOL_SHIFT from the key before the third row and
                // CODE_SWITCH_ALPHA_SYMBOL from the bottom-left key; only the labels differ.
                addCharacterRows(b, SYMBOLS, false, "=\\<", CODE_SYMBOL_SHIFT);
                addBottomRow(b, "ABC", CODE_SWITCH_ALPHA_SYMBOL);
                return b.build();
            }
            case ELEMENT_MORE_SYMBOLS: {
                final RowsBuilder b = new RowsBuilder(id, 4);
                addCharacterRows(b, MORE_SYMBOLS, false, "?123", CODE_SYMBOL_SHIFT);
                addBottomRow(b, "ABC", CODE_SWITCH_ALPHA_SYMBOL);
                return b.build();
            }
            case ELEMENT_EMOJI: {
                final RowsBuilder b = new RowsBuilder(id, 2);
                // Nine emoji weigh 9, below 10, so the row is centred with half a key of margin on
                // each side; the lower row weighs 2 + 5 + 2 = 9 as well.
                b.addRow(EMOJI, new int[EMOJI.length], ones(EMOJI.length), null);
                b.addRow(new String[]{"ABC", " ", "\u232b"}, new int[]{CODE_ALPHA_FROM_EMOJI, CODE_SPACE, CODE_DELETE},
                        new float[]{2f, 5f, 2f}, null);
                return b.build();
            }
            case ELEMENT_NUMBER:
            case ELEMENT_PHONE: {
                final RowsBuilder b = new RowsBuilder(id, 4);
                final String[][] rows = element == ELEMENT_PHONE ? PHONE : NUMBER;
                // The side column adds a fourth key to each row: row 0 the sign, row 1 space, row
                // 2 delete.
                final String[] side = element == ELEMENT_PHONE ? new String[]{"+", " ", "\u232b"} : new String[]{"-", " ", "\u232b"};
                for (int r = 0; r < 3; r++) {
                    final String[] labels = join(rows[r], side[r]);
                    final int[] codes = new int[labels.length];
                    // Index 3 is the added side key, since every pad row has three digits; the
                    // sign key keeps code 0 and sends its own code point.
                    if (side[r].equals(" ")) codes[3] = CODE_SPACE;
                    if (side[r].equals("\u232b")) codes[3] = CODE_DELETE;
                    b.addRow(labels, codes, ones(labels.length), null);
                }
                final String[] last = element == ELEMENT_PHONE
                        ? new String[]{"*", "0", "#", enterLabel()} : new String[]{",", "0", ".", enterLabel()};
                // Four weights of 1 total 4, so pad rows are centred at a tenth of the width per
                // key instead of stretching across the keyboard.
                b.addRow(last, new int[]{0, 0, 0, CODE_ENTER}, ones(4), null);
                return b.build();
            }
            // Reached by main, settings and any element number not named above. Any shift state
            // other than off gives capitals; only the locked state changes the shift key's label.
            default: {
                final RowsBuilder b = new RowsBuilder(id, 4);
                final boolean upper = shift != KeyboardStateTracker.SHIFT_OFF;
                addCharacterRows(b, LETTERS, upper,
                        shift == KeyboardStateTracker.SHIFT_LOCKED ? "\u21ea" : "\u21e7", CODE_SHIFT);
                addBottomRow(b, "?123", CODE_SWITCH_ALPHA_SYMBOL);
                return b.build();
            }
        }
    }

    /**
     * Holds the mode and action derived from the editor plus the setter values; build() passes the
     * builder to the set's constructor.
     */
    public static final class Builder {
        private final Context context;
        private final int mode;
        private final int imeAction;
        private int screenWidth;
        private int screenHeight;
        private int keyboardMode;
        private boolean isTablet;
        private boolean isLandscape;
        private boolean voiceKeyEnabled;
        private boolean languageSwitchKeyEnabled;
        private int options;

        public Builder(final Context context, final EditorInfo editorInfo) {
            this.context = context;
            this.mode = modeOf(editorInfo);
            this.imeAction = actionOf(editorInfo);
        }

        /**
         * Null editor info, or an input class not handled below, yields text mode; datetime fields
         * share the number pad.
         */
        private static int modeOf(final EditorInfo editorInfo) {
            if (editorInfo == null) return KeyboardId.MODE_TEXT;
            final int inputType = editorInfo.inputType;
            final int variation = inputType & InputType.TYPE_MASK_VARIATION;
            switch (inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_PHONE:
                    return KeyboardId.MODE_PHONE;
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_DATETIME:
                    return KeyboardId.MODE_NUMBER;
                case InputType.TYPE_CLASS_TEXT:
                    // Within the text class only the variation decides: URI, the two email
                    // variations and short message get their own modes, and anything else stays
                    // text.
                    if (variation == InputType.TYPE_TEXT_VARIATION_URI) return KeyboardId.MODE_URL;
                    if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) return KeyboardId.MODE_EMAIL;
                    if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) return KeyboardId.MODE_IM;
                    return KeyboardId.MODE_TEXT;
                default:
                    return KeyboardId.MODE_TEXT;
            }
        }

        private static int actionOf(final EditorInfo editorInfo) {
            // A field that asks for no enter action, or no editor info at all, gets
            // IME_ACTION_NONE, which enterLabel() shows as the return symbol.
            if (editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                return EditorInfo.IME_ACTION_NONE;
            }
            return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        }

        public Builder setScreenDimensions(final int width, final int height) {
            screenWidth = width;
            screenHeight = height;
            return this;
        }

        public Builder setDeviceType(final boolean isTablet, final boolean isLandscape) {
            this.isTablet = isTablet;
            this.isLandscape = isLandscape;
            return this;
        }

        public Builder setKeyboardMode(final int keyboardMode) {
            this.keyboardMode = keyboardMode;
            return this;
        }

        public Builder setOptions(final boolean voiceKeyEnabled, final boolean languageSwitchKeyEnabled, final int options) {
            this.voiceKeyEnabled = voiceKeyEnabled;
            this.languageSwitchKeyEnabled = languageSwitchKeyEnabled;
            this.options = options;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(this);
        }
    }
}

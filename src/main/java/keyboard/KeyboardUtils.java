package keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.privolor.keyboard.R;

import java.util.Locale;

import settings.InitOptions;

/**
 * The keyboard settings: loads the values for the current field, and reads the single settings
 * the views need (keyboard size, key preview, auto-correction).
 */
public final class KeyboardUtils {
    public static final int OPTION_NO_MICROPHONE = 1;
    public static final int OPTION_PASSWORD = 2;

    private static final KeyboardUtils INSTANCE = new KeyboardUtils();

    private Context context;
    private InputAttributes current;
    private Locale locale;

    public static void init(final Context context) {
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static KeyboardUtils getInstance() {
        return INSTANCE;
    }

    /** Loads the settings values for the field in options. */
    public void load(final Locale locale, final InitOptions options) {
        this.locale = locale;
        int flags = 0;
        final EditorInfo editorInfo = options != null ? options.editorInfo : null;
        if (editorInfo != null) {
            final int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
            if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                flags |= OPTION_PASSWORD | OPTION_NO_MICROPHONE;
            }
        }
        current = new InputAttributes(PreferenceManager.getDefaultSharedPreferences(context), flags);
    }

    /** The values loaded last, or null before the first load. */
    public InputAttributes getKeyboard() {
        return current;
    }

    public InputAttributes getInputAttributes() {
        return current;
    }

    public Locale getLocale() {
        return locale;
    }

    /** Takes the key sound and feedback values from the preferences of the theme being applied. */
    public static void applyTheme(final SharedPreferences themePreferences, final Resources res) {
        final int options = INSTANCE.current != null ? INSTANCE.current.getOptions() : 0;
        INSTANCE.current = new InputAttributes(themePreferences, options);
    }

    public static int getKeyboardWidth(final SharedPreferences prefs, final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /** The default keyboard height times the resize factor the user chose (0.9 to 1.2). */
    public static int getKeyboardHeight(final SharedPreferences prefs, final Resources res) {
        final float multiplier = prefs.getFloat("resize_keyboard_height", 1f);
        return (int) (res.getDimensionPixelSize(R.dimen.keyboard_height) * multiplier);
    }

    public static boolean isKeyPreviewEnabled(final SharedPreferences prefs, final Resources res) {
        return prefs.getBoolean("popup_on", true);
    }

    public static int getKeyPreviewDelay(final SharedPreferences prefs, final Resources res) {
        return Integer.parseInt(prefs.getString("key_preview_dismiss_delay", "70"));
    }

    /** Off only for the "off" threshold, index 0. */
    public static boolean isAutoCorrectionOn(final String thresholdMode, final Resources res) {
        return !"0".equals(thresholdMode);
    }
}

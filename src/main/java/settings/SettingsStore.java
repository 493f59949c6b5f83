/*
 * Process-wide singleton for the keyboard's settings. loadSettings caches favoritesEnabled, while
 * the mode, shortcut and swipe flags are read from the default SharedPreferences on each call.
 * init must run first; before it the context is null, the preference and subtype getters return 0,
 * false or null, and getCurrentLocale falls back to the default locale. inputBlocked is a plain
 * flag that callers set.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Locale;

/**
 * The keyboard's settings, read from the default preferences: layout mode, shortcut key,
 * favourites bar, the swipe modes, and the current subtype and locale. Input is blocked while the
 * keyboard window is hidden.
 */
public final class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();

    private Context context;
    private boolean inputBlocked;
    public boolean favoritesEnabled;

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public static void init(final Context context) {
        // Stores the application context, and falls back to the given context when that is null.
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        INSTANCE.loadSettings();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void loadSettings() {
        if (context == null) return;
        favoritesEnabled = prefs().getBoolean("favorites_bar", false);
    }

    public boolean isInputBlocked() {
        return inputBlocked;
    }

    public void setInputBlocked(final boolean blocked) {
        inputBlocked = blocked;
    }

    public int getKeyboardMode() {
        // The mode is stored as a string; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return context == null ? 0 : Integer.parseInt(prefs().getString("keyboard_mode", "0"));
    }

    public boolean isShortcutEnabled() {
        return context != null && prefs().getBoolean("voice_input", false);
    }

    /** Whether swiping is on for the layout of this name. */
    public boolean isModeEnabled(final String layoutName) {
        // The key is swipe_ followed by the layout name, e.g. swipe_qwerty for a layout named
        // qwerty.
        return context != null && prefs().getBoolean("swipe_" + layoutName, false);
    }

    /** The enabled subtype of this keyboard, or null when the system has none for it. */
    public InputMethodSubtype getCurrentSubtype() {
        if (context == null) return null;
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return null;
        final InputMethodSubtype current = imm.getCurrentInputMethodSubtype();
        // Without a current subtype, the method falls back to the first subtype of the first
        // enabled input method from this package that has any.
        if (current != null) return current;
        final List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        for (final InputMethodInfo info : list) {
            if (info.getPackageName().equals(context.getPackageName()) && info.getSubtypeCount() > 0) {
                return info.getSubtypeAt(0);
            }
        }
        return null;
    }

    public Locale getCurrentLocale() {
        final InputMethodSubtype subtype = getCurrentSubtype();
        if (subtype == null || subtype.getLocale() == null || subtype.getLocale().isEmpty()) {
            return Locale.getDefault();
        }
        // A locale string like en_US splits into language en and country US; only the first two
        // parts are used, so a third part such as a variant is dropped.
        final String[] parts = subtype.getLocale().split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}

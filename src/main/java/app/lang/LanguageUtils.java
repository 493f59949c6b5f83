package app.lang;

import com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import settings.SettingsStore;

/**
 * The installed dictionaries, as last listed by ThemeManager, and the keyboard languages: the
 * enabled ones and the current one, as locale strings such as "en_US".
 */
public class LanguageUtils {
    public static final List<WordListPreference> dictionaries = new ArrayList<>();
    public static final List<String> languages = new ArrayList<>();

    /** The current keyboard language. */
    public static String getCurrentLanguage(Context context) {
        return SettingsStore.getInstance().getCurrentLocale().toString();
    }

    /** "en" for "en_US". */
    public static String getLanguageCode(String language) {
        if (language == null) return "";
        final int sep = language.indexOf('_');
        return sep < 0 ? language : language.substring(0, sep);
    }

    /** The language's name in itself, e.g. "English"; null when the language is unknown. */
    public static String getLanguageLabel(String language) {
        final String code = getLanguageCode(language);
        if (code.isEmpty() || "zz".equalsIgnoreCase(code)) return null;
        final Locale locale = new Locale(code);
        final String name = locale.getDisplayLanguage(locale);
        if (name == null || name.isEmpty() || name.equalsIgnoreCase(code)) return null;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}

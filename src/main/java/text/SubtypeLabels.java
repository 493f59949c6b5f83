package text;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * Spacebar labels of a keyboard subtype, in full ("English (United States)"), medium ("English")
 * and short ("EN") forms. A null subtype gives the device language.
 */
public final class SubtypeLabels {
    private SubtypeLabels() {
    }

    private static Locale localeOf(final InputMethodSubtype subtype) {
        if (subtype == null || subtype.getLocale() == null || subtype.getLocale().isEmpty()) {
            return Locale.getDefault();
        }
        final String[] parts = subtype.getLocale().split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static String getFullLabel(final InputMethodSubtype subtype) {
        final Locale locale = localeOf(subtype);
        return locale.getDisplayName(locale);
    }

    public static String getMediumLabel(final InputMethodSubtype subtype) {
        final Locale locale = localeOf(subtype);
        return locale.getDisplayLanguage(locale);
    }

    public static String getShortLabel(final InputMethodSubtype subtype) {
        return localeOf(subtype).getLanguage().toUpperCase(Locale.ROOT);
    }
}

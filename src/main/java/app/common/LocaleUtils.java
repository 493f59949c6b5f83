/*
 * Splits locale strings on underscores into at most three parts and compares them part by part,
 * scoring the result from a fixed ladder of constants. getMatchLevelSortedString turns a score
 * into a key whose string order puts better matches first. constructLocaleFromString builds a
 * java.util.Locale from the same parts.
 */
package app.common;

import java.util.Locale;

import app.util.StringUtils;

/**
 * Locale strings of the form language[_country[_variant]]: how well two of them match, and the
 * Locale a string names.
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    // Match levels, higher is better.
    private static final int LOCALE_NO_MATCH = 0;
    private static final int LOCALE_ANY_MATCH = 10;
    private static final int LOCALE_LANGUAGE_MATCH = 15;
    private static final int LOCALE_LANGUAGE_MATCH_COUNTRY_DIFFER = 20;
    private static final int LOCALE_LANGUAGE_AND_COUNTRY_MATCH = 25;
    private static final int LOCALE_LANGUAGE_AND_COUNTRY_MATCH_VARIANT_DIFFER = 28;
    private static final int LOCALE_FULL_MATCH = 30;

    /**
     * Equals the top score, LOCALE_FULL_MATCH, so subtracting any level from it stays at zero or
     * above.
     */
    private static final int MATCH_LEVEL_MAX = 30;

    /**
     * How well testedLocale matches referenceLocale. An empty reference matches anything (and an
     * empty tested locale fully).
     */
    public static int getMatchLevel(final String referenceLocale, final String testedLocale) {
        if (StringUtils.isEmpty(referenceLocale)) {
            return StringUtils.isEmpty(testedLocale) ? LOCALE_FULL_MATCH : LOCALE_ANY_MATCH;
        }
        // An empty but non-null tested string goes on to the split and compares as the language
        // "".
        if (null == testedLocale) {
            return LOCALE_NO_MATCH;
        }
        // The limit of 3 keeps further underscores inside the last part; for example,
        // "en_US_POSIX_X" splits into en, US and POSIX_X.
        final String[] referenceParams = referenceLocale.split("_", 3);
        final String[] testedParams = testedLocale.split("_", 3);
        if (!referenceParams[0].equals(testedParams[0])) {
            return LOCALE_NO_MATCH;
        }
        switch (referenceParams.length) {
            case 1:
                // Example: reference "en" scores 30 against "en" and 15 against "en_US".
                return 1 == testedParams.length ? LOCALE_FULL_MATCH : LOCALE_LANGUAGE_MATCH;
            case 2:
                if (1 == testedParams.length) {
                    return LOCALE_LANGUAGE_MATCH;
                }
                if (!referenceParams[1].equals(testedParams[1])) {
                    return LOCALE_LANGUAGE_MATCH_COUNTRY_DIFFER;
                }
                // A tested locale with an extra variant scores 25, below an exact match; for
                // example, "en_US" against "en_US_POSIX".
                if (3 == testedParams.length) {
                    return LOCALE_LANGUAGE_AND_COUNTRY_MATCH;
                }
                return LOCALE_FULL_MATCH;
            case 3:
                if (1 == testedParams.length) {
                    return LOCALE_LANGUAGE_MATCH;
                }
                if (!referenceParams[1].equals(testedParams[1])) {
                    return LOCALE_LANGUAGE_MATCH_COUNTRY_DIFFER;
                }
                // Example with reference "en_US_POSIX": "en_US" scores 25, "en_US_X" scores 28,
                // "en_GB" scores 20.
                if (2 == testedParams.length) {
                    return LOCALE_LANGUAGE_AND_COUNTRY_MATCH;
                }
                if (!referenceParams[2].equals(testedParams[2])) {
                    return LOCALE_LANGUAGE_AND_COUNTRY_MATCH_VARIANT_DIFFER;
                }
                return LOCALE_FULL_MATCH;
        }
        return LOCALE_NO_MATCH;
    }

    /**
     * A two-digit key that sorts better matches first.
     */
    public static String getMatchLevelSortedString(final int matchLevel) {
        // Example: level 30 gives "00", 15 gives "15", 0 gives "30". Zero padding keeps string
        // order the same as numeric order.
        return String.format(Locale.ROOT, "%02d", MATCH_LEVEL_MAX - matchLevel);
    }

    /**
     * The Locale for "language[_country[_variant]]"; null for null.
     */
    public static Locale constructLocaleFromString(final String localeStr) {
        if (localeStr == null) {
            return null;
        }
        final String[] localeParams = localeStr.split("_", 3);
        // Example: "pt_BR" builds Locale("pt", "BR").
        if (localeParams.length == 1) {
            return new Locale(localeParams[0]);
        } else if (localeParams.length == 2) {
            return new Locale(localeParams[0], localeParams[1]);
        }
        return new Locale(localeParams[0], localeParams[1], localeParams[2]);
    }
}

package app.util;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import app.common.ThemeRegistry;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for strings, code points and comma-separated lists.
 */
public final class StringUtils {
    private static final String TAG = "q";
    private static final int[] EMPTY_CODE_POINTS = {};

    /**
     * Add a string to the CSV string.
     *
     * @param word    the word string to add to the CSV
     * @param csvList the CSV list to add the word to
     * @return the new CSV list, with the word added
     */
    public static String addToCsv(final String word, final String csvList) {
        // An empty list returns word as it is, and a word already listed leaves the list
        // unchanged. Example: addToCsv("b", "a") gives "a,b".
        if (TextUtils.isEmpty(csvList)) return word;
        if (csvContains(word, csvList)) return csvList;
        return csvList + "," + word;
    }


    /**
     * Capitalizes the first character of a string using the default locale.
     *
     * @param s The string to capitalize
     * @return The capitalized string, null for null and an empty string for an empty one
     */
    public static String capitalize(final String s) {
        // Only the first UTF-16 char is uppercased, so a first code point made of a surrogate pair
        // stays unchanged. The rest is kept.
        if (s == null) return null;
        if (s.length() == 1) return s.toUpperCase();
        if (s.length() > 1) {
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        return "";
    }


    /**
     * Outputs the given text in title case.
     * The first character of each word is transformed to upper case and the rest to lower case.
     * A word starts after any of the given separators.
     *
     * @param text      the text to title case
     * @param sepsCodes the separators, as a list of code points
     * @param locale    the locale
     * @return title cased text
     */
    public static String titleCase(final String text, final String sepsCodes,
                                   final Locale locale) {
        // Steps by code point. The code point after a separator is upper cased and all others
        // lower cased. Example: "hELLO wORLD" with " " gives "Hello World". Case mapping may
        // change length.
        final StringBuilder builder = new StringBuilder();
        final int length = text.length();
        int i = 0;
        boolean needsTitleCasing = true;
        while (i < length) {
            int offset = text.offsetByCodePoints(i, 1);
            final String chars = text.substring(i, offset);
            if (needsTitleCasing) {
                builder.append(chars.toUpperCase(locale));
            } else {
                builder.append(chars.toLowerCase(locale));
            }
            final int codePoint = chars.codePointAt(0);
            if (-1 != sepsCodes.indexOf(codePoint)) {
                needsTitleCasing = true;
            } else {
                needsTitleCasing = false;
            }
            i = offset;
        }
        return builder.toString();
    }

    /**
     * Upper-cases the first code point of the text and lower-cases the rest.
     *
     * @param text   the text to capitalize first
     * @param locale the locale
     * @return the capitalized text
     */
    public static String capitalizeFirst(final String text, final Locale locale) {
        // Text of length 0 or 1 is fully uppercased. A lone surrogate pair has length 2 and takes
        // the general path.
        if (text.length() <= 1) {
            return text.toUpperCase(locale);
        }
        final int cutoff = text.offsetByCodePoints(0, 1);
        return text.substring(0, cutoff).toUpperCase(locale)
                + text.substring(cutoff).toLowerCase(locale);
    }

    /**
     * Outputs the given text in an variant of Title Case in which the first
     * character is uppercased and the rest of the word is kept intact.
     *
     * @param text   the text to capitalize first
     * @param locale the locale
     * @return the capitalized text
     */
    public static String capitalizeFirstKeepRest(final String text, final Locale locale) {
        if (text.length() <= 1) {
            return text.toUpperCase(locale);
        }
        final int cutoff = text.offsetByCodePoints(0, 1);
        return text.substring(0, cutoff).toUpperCase(locale)
                + text.substring(cutoff);
    }


    /**
     * Converts a string to an array of its code points.
     */
    public static int[] toCodePoints(final String string) {
        // Example: one surrogate pair plus one ordinary char has length 3 but gives 2 code points.
        final int length = string.length();
        if (length <= 0) return EMPTY_CODE_POINTS;
        final int[] result = new int[string.codePointCount(0, length)];
        int j = 0;
        for (int i = 0; i < length; i = string.offsetByCodePoints(i, 1)) {
            result[j] = string.codePointAt(i);
            ++j;
        }
        return result;
    }


    /**
     * Returns the length of the code point string.
     *
     * @param str the code point string.
     * @return the length of the string.
     */
    public static int codePointLength(final String str) {
        // Null and empty both give 0.
        if (TextUtils.isEmpty(str)) return 0;
        return str.codePointCount(0, str.length());
    }

    /**
     * Helper method to test if a specified string is contained in an array of strings.
     *
     * @param str the string to search for.
     * @param strings a set of strings to search in.
     * @return true if str is equal to one of the strings in strings, false otherwise.
     */
    public static boolean containsString(final String str, final String[] strings) {
        // str must not be null. Null entries in strings simply don't match.
        for (final String s : strings) {
            if (str.equals(s)) return true;
        }
        return false;
    }

    /**
     * Tests if a comma-separated list contains a specified word.
     *
     * This tests for strict inclusion in the list : if the word is inside another word, the
     * result will be false.
     *
     * @param word  the word to search for.
     * @param csvList the comma-separated list.
     * @return true if the word is contained in the list, false otherwise.
     */
    public static boolean csvContains(final String word, final String csvList) {
        // The split on "," is exact, so spaces belong to entries: "a, b" does not contain "b".
        if (TextUtils.isEmpty(csvList)) return false;
        return containsString(word, csvList.split(","));
    }

    /**
     * Determines the capitalization of the text.
     *
     * @param text the text to check.
     * @return 1 if only the first letter is upper case, 2 if all letters are upper case,
     *         0 otherwise (including when the first letter is not upper case).
     */
    public static int getCaseType(final String text) {
        // Non-letters before the first letter are skipped, and after it only letters count.
        // Examples: "Hello" 1, "A" 1, "HELLO" 2, "HeLLo" 0, "hello" 0, "123" 0.
        final int length = text.length();

        // skip non-letters to find the first letter
        int index = 0;
        while (index < length && !Character.isLetter(text.codePointAt(index))) {
            index += Character.charCount(text.codePointAt(index));
        }
        if (index == length) return 0;
        if (!Character.isUpperCase(text.codePointAt(index))) return 0;

        int upperCaseCount = 1; // We already know the first letter is upper case.
        int letterCount = 1;

        index = text.offsetByCodePoints(index, 1);
        // Stops early once the text is mixed case, meaning more than one upper case letter but not
        // all letters upper case.
        while (index < length && (1 == upperCaseCount || letterCount == upperCaseCount)) {
            final int codePoint = text.codePointAt(index);
            if (Character.isUpperCase(codePoint)) {
                upperCaseCount++;
                letterCount++;
            } else if (Character.isLetter(codePoint)) {
                letterCount++;
            }

            index = text.offsetByCodePoints(index, 1);
        }

        if (1 == upperCaseCount) return 1;
        return letterCount == upperCaseCount ? 2 : 0;
    }

    /**
     * Inverse check of titleCase. Letters must be upper case right after the start or a separator
     * and lower case elsewhere. Letters that are neither upper nor lower case fail.
     */
    public static boolean matchesTitleCase(final String codePoints,
                                         final String sepsCodes) {
        final int length = codePoints.length();
        int i = 0;
        boolean expectUpperCase = true;
        while (i < length) {
            final int codePoint = codePoints.codePointAt(i);
            if (Character.isLetter(codePoint)
                    && (expectUpperCase && !Character.isUpperCase(codePoint) ||
                    !expectUpperCase && !Character.isLowerCase(codePoint))) {
                return false;
            }

            if (-1 != sepsCodes.indexOf(codePoint)) {
                expectUpperCase = true;
            } else {
                expectUpperCase = false;
            }
            i = codePoints.offsetByCodePoints(i, 1);
        }
        return true;
    }

    /**
     * Tests whether the word is all lower case.
     *
     * @param text the text to test.
     * @return whether or not the text is lower case.
     */
    public static boolean isLowerCase(final String text) {
        // Non-letters are ignored, so "" and "123" count as lower case.
        final int length = text.length();
        int i = 0;
        while (i < length) {
            final int codePoint = text.codePointAt(i);
            if (Character.isLetter(codePoint) && !Character.isLowerCase(codePoint)) {
                return false;
            }

            i += Character.charCount(codePoint);
        }

        return true;
    }

    /**
     * Tests whether the word is all upper case.
     *
     * @param text the text to test.
     * @return whether or not the text is upper case.
     */
    public static boolean isUpperCase(final String text) {
        // Non-letters are ignored, so "" and "123" count as upper case.
        final int length = text.length();
        int i = 0;
        while (i < length) {
            final int codePoint = text.codePointAt(i);
            if (Character.isLetter(codePoint) && !Character.isUpperCase(codePoint)) {
                return false;
            }

            i += Character.charCount(codePoint);
        }

        return true;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean hasDot(String string) {
        if (isEmpty(string)) return false;

        return string.contains(".");
    }

    /**
     * Reads the toJson format: an array of objects keyed "Integer" or "String". Other keys are
     * logged and skipped. An IOException discards partial results and returns an empty list.
     */
    public static List<Object> parseJsonList(String jsonList) {
        final List<Object> list = ThemeRegistry.newArrayList();

        JsonReader reader = new JsonReader(new StringReader(jsonList));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals(Integer.class.getSimpleName())) {
                        list.add(reader.nextInt());
                    } else if (name.equals(String.class.getSimpleName())) {
                        list.add(reader.nextString());
                    } else {
                        Log.w(TAG, "Invalid name: " + name);
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            reader.endArray();

        } catch (IOException e) {
            return Collections.emptyList();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                /* ignore */
            }
        }

        return list;
    }

    // Scans backwards from the end over characters in the range '.'..'z' looking for URL hints
    public static boolean looksLikeUrl(CharSequence string) {
        // Scans back from the end and stops at the first code point outside '.'..'z', such as a
        // space or '-'. True for "//" in that tail, for a tail that starts with "www" and contains
        // '.', for a tail that starts with one '/' after whitespace or the text start, or for a
        // tail with both '.' and '/'. Examples: "a.b/c" true, "a.b" false.
        int offset = string.length();
        if (offset == 0) return false;

        boolean dotAvailable = false;
        boolean slashAvailable = false;
        int wwwDotIndex = 0;
        int slashCount = 0;
        int chr = 0;

        while (offset > 0) {
            chr = Character.codePointBefore(string, offset);

            if (chr < 46 /* . */ || chr > 122 /* z */) {
                break;
            }
            if (46 == chr) {
                dotAvailable = true;
            }
            if (47 == chr) {
                if (2 == ++slashCount) {
                    return true;
                }

                slashAvailable = true;
            } else {
                slashCount = 0;
            }

            if (119 == chr) {
                ++wwwDotIndex; // w
            } else {
                wwwDotIndex = 0;
            }

            offset = Character.offsetByCodePoints(string, offset, -1);
        }

        if (wwwDotIndex >= 3 && dotAvailable) {
            return true;
        }

        if (1 == slashCount && (offset == 0 || Character.isWhitespace(chr))) {
            return true;
        }

        if (dotAvailable && slashAvailable) {
            return true;
        }

        return false;
    }

    public static String toJson(List<Object> list) {
        // Null or empty gives "", as does a write error. Example: [1, "a"] gives
        // [{"Integer":1},{"String":"a"}]. Other element types become empty objects, which
        // parseJsonList reads back as nothing.
        if (list == null || list.isEmpty()) return "";

        final StringWriter stringWriter = new StringWriter();
        final JsonWriter jsonWriter = new JsonWriter(stringWriter);

        try {
            jsonWriter.beginArray();
            for (Object element : list) {
                jsonWriter.beginObject();
                if (element instanceof Integer) {
                    jsonWriter.name(Integer.class.getSimpleName()).value((Integer) element);
                } else if (element instanceof String) {
                    jsonWriter.name(String.class.getSimpleName()).value((String) element);
                }
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            return stringWriter.toString();
        } catch (IOException e) {
            /* ignore */
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
                /* ignore */
            }
        }

        return "";
    }

    public static String codePointToString(int codePoint) {
        // Code points in the basic plane take the one-char path; others become a surrogate pair.
        return Character.charCount(codePoint) == 1 ? String.valueOf((char) codePoint) : new String(Character.toChars(codePoint));
    }


    /**
     * Remove duplicates from a list of strings.
     *
     * This method will always keep the first occurrence of all strings at their position
     * in the list, removing the subsequent ones.
     */
    public static void removeDuplicates(final ArrayList<String> list) {
        // Quadratic time. TextUtils.equals treats nulls as equal, so repeated nulls are removed
        // too. Example: [a,b,a,c,b] becomes [a,b,c].
        if (list.size() < 2) return;
        int i = 1;
        // Don't cache list.size() in case the list shrinks
        while (i < list.size()) {
            final String cur = list.get(i);
            for (int j = 0; j < i; ++j) {
                final String previous = list.get(j);
                if (TextUtils.equals(cur, previous)) {
                    list.remove(i);
                    // The removal shifts the next element into slot i. Stepping back cancels the
                    // ++i below, so that element is still checked.
                    --i;
                    break;
                }
            }
            ++i;
        }
    }

    /**
     * Remove a word from a comma-separated list.
     *
     * @param word to remove from the CSV.
     * @param list the comma-separated list.
     * @return the new list.
     */
    public static String removeFromCsv(final String word, final String list) {
        // Null or empty gives "". word must not be null. Every occurrence is removed, and trailing
        // empty entries are dropped by split. Example: removeFromCsv("b", "a,b,c,b") gives "a,c".
        if (TextUtils.isEmpty(list)) return "";

        final String[] elements = list.split(",");
        if (!containsString(word, elements)) return list;

        final ArrayList<String> result = ThemeRegistry.newArrayListWithCapacity(elements.length - 1);
        for (final String element : elements) {
            if (!word.equals(element)) result.add(element);
        }

        return TextUtils.join(",", result);
    }
}

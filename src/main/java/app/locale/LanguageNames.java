/*
 * Turns an input method subtype locale string into a display name in the current configuration
 * locale; a null or empty string yields the all-languages string resource instead.
 */
package app.locale;

import android.content.Context;
import android.text.TextUtils;

import app.common.LocaleUtils;

import com.privolor.keyboard.R;

public class LanguageNames {
    public static String getDisplayName(Context context, String inputMethodSubtypeLocale) {
        if (TextUtils.isEmpty(inputMethodSubtypeLocale)) {
            return context.getResources().getString(R.string.user_dict_settings_all_languages);
        }
        return LocaleUtils.constructLocaleFromString(inputMethodSubtypeLocale)
                .getDisplayName(context.getResources().getConfiguration().locale);
    }
}

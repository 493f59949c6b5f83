/*
 * Derives the current theme's package name from the stored short name. It also opens the theme's
 * premium link, or any URL, in an external app.
 */
package app.theme2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.privolor.data.AppAttrib;
import com.privolor.keyboard.theme.ThemeConfig;

public class ThemeUtils {

    public static String getThemePackageName(Context context) {
        return "com.example.keyboard.theme." + ThemePreferences.getKeyboardThemeShortName(context);
    }

    public static AppAttrib getCurrentAppAttrib(Context context) {
        ThemeConfig themeConfig = ThemePreferences.readThemeConfig(context);
        return themeConfig.application;
    }

    public static void openPremiumLink(Context context) {
        String themePackageName = getThemePackageName(context);
        AppAttrib appAttrib = getCurrentAppAttrib(context);
        // When the stored config has no application, the only result is a toast asking the user to
        // check the connection.
        if (appAttrib == null) {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        String link = appAttrib.url;
        // The referrer is appended starting with "&", so the stored url must already carry a query
        // string. The utm values are percent-encoded.
        link = link + "&referrer=utm_source%3D" + themePackageName
                + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard";
        openUrl(context, link);
    }

    public static void openUrl(Context context, String url) {
        Log.d("ThemeUtils", "openURL " + url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the activity. The resolveActivity check skips
        // the launch silently when no app handles the URL.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (i.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(i);
        }
    }
}

/*
 * Static helpers that convert dip to pixels, build a sorted, comma-joined list of installed theme
 * short names, check connectivity, and open the companion app, its store page or a URL through
 * intents. The methods share no state. Each one reads what it needs from the given Context or from
 * ThemeManager2 and AppUrls. openLiveWallpaperPage prefers the installed companion app through
 * launchAppScreen and falls back to the store listing.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.theme.ThemeApp;
import app.promo.AppUrls;
import app.settings.ThemeManager2;
import app.util.AppUtils2;
import app.util.StringUtils;

public class ActivationUtils {
    /**
     * Uses densityDpi, the logical density bucket. Example: densityDpi 320 gives
     * factor 2.0, so 10 dip becomes 20 px; Math.round rounds halves up.
     */
    public static int toPixels(Context context, int dip) {
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        float factor = dpi / 160;
        return Math.round(dip * factor);
    }

    /**
     * Returns the text after the last dot, so "a.b.keyboard" gives "keyboard". Input with no dot,
     * or ending in a dot such as "a.b.", comes back whole, and input that StringUtils.isEmpty
     * accepts gives "".
     */
    public static String getLastSegment(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        int dotPos = packageName.lastIndexOf(".");
        if (dotPos < 0) {
            return packageName;
        }
        // The pre-increment steps past the dot. If that reaches the end, there is no segment to
        // cut, and substring would return "".
        if (++dotPos >= packageName.length()) {
            return packageName;
        }
        String lastPart = packageName.substring(dotPos);
        return lastPart;
    }

    /**
     * Gathers ThemeManager2's theme short names except this app's own and the listed exclusions,
     * sorts them and joins them with commas. For example, themes "b" and "a" give "a,b", and no
     * remaining theme gives "".
     */
    public static String getInstalledThemeNames(Context context, String myPackageName) {
        if (StringUtils.isEmpty(myPackageName)) {
            myPackageName = getLastSegment(context.getPackageName());
        }
        StringBuilder sb = new StringBuilder();
        List<String> names = new ArrayList<>();
        for (ThemeApp theme : ThemeManager2.getInstance().getThemes()) {
            try {
                // Uses contains, not equals, so any short name that merely includes the package
                // segment is also skipped.
                if (theme.shortName.contains(myPackageName)) {
                    continue;
                } else if (theme.shortName.contains("getjar")) {
                    continue;
                } else if (theme.shortName.equals("wave.keyboard.green")) {
                    continue;
                } else if (theme.shortName.equals("wave.keyboard.white")) {
                    continue;
                } else {
                    names.add(theme.shortName);
                }
            } catch (NullPointerException e) {
                // Only a null shortName can throw here. That theme is left out, and its names are
                // attached as Crashlytics custom keys for a later report.
                Log.e("Utility", "installedThemesString", e);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("theme.shortname", theme.shortName);
                crashlytics.setCustomKey("theme.packageName", theme.packageName);
            }
        }

        if (names.size() == 0) {
            return "";
        }
        // Natural String order, which is case-sensitive: "Zed" sorts before "abc" because
        // uppercase letters compare lower.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String name1, String name2) {
                return name1.compareTo(name2);
            }
        });

        // Appends a comma only between entries, so no comma trails the last name.
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i < names.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void launchAppScreen(Context context, String screen, String shortName) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the app is not installed or has no launcher
        // activity (installed is not enough); nothing is launched then.
        Intent i = manager.getLaunchIntentForPackage(AppUrls.appPackage);
        if (i == null) return;
        i.putExtra("appScreen", screen);
        // NEW_TASK lets a non-Activity context start it. CLEAR_TOP brings back an existing
        // instance of the target activity instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (screen.equals("detail")) {
            i.putExtra("shortName", shortName);
            // A random value from 0 to 999, sent as a string and only for the detail screen.
            int rid = new Random().nextInt(1000);
            i.putExtra("rid", String.valueOf(rid));
        }
        // Any failure to start is swallowed, so the call then does nothing.
        try {
            context.startActivity(i);
        } catch (Exception e) {
        }
    }

    public static void openLiveWallpaperPage(Context activity, String utmSource) {
        ConfigResponse configResponse = ConfigResponse.load(activity);
        if (!configResponse.isEmpty() && configResponse.hasPairedLW()) {
            throw null;
        }
        // If the companion app is installed, its detail screen opens with an empty short name and
        // the store is skipped.
        if (AppUtils2.isPackageInstalled(activity, AppUrls.appPackage)) {
            launchAppScreen(activity, "detail", "");
            return;
        }
        // The referrer is pre-encoded, with %3D for '=' and %26 for '&', so the store gets
        // utm_source, utm_medium and an empty shortName as one referrer value. utmSource is
        // inserted as is, so it must not contain '&' or '='.
        String urlPlayStore = AppUrls.ownMarketUrl + "&referrer=utm_source%3D" + utmSource + "%26utm_medium%3Dkbt_setLWButton%26shortName%3D";
        Uri uri = Uri.parse(urlPlayStore);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Passes any string to Uri.parse. If no app handles the intent, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void openUrl(Context activity, String url) {
        Log.d("Utility", "openURL " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

/*
 * Checks permissions for the current process. It also records in the default shared preferences
 * whether each startup permission prompt has already been offered.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * The permissions the startup asks for. Each one is asked at most once: the first
 * shouldRequest... call answers true and records the ask, later calls answer false.
 */
public class PermissionHelper {

    private static final String KEY_DRAW_OVER_APPS_ASKED = "permission_draw_over_apps_asked";
    private static final String KEY_CONTACTS_ASKED = "permission_contacts_asked";

    public static boolean canDrawOverApps(Context context) {
        // Before Android M the overlay permission is granted at install, so the check answers true
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, not a caller's.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldRequestDrawOverApps(Context context) {
        return askOnce(context, KEY_DRAW_OVER_APPS_ASKED);
    }

    public static boolean shouldRequestContacts(Context context) {
        return askOnce(context, KEY_CONTACTS_ASKED);
    }

    private static boolean askOnce(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        // apply() writes to disk later, but the in-memory preferences change at once, so a second
        // call right after this one already answers false.
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}

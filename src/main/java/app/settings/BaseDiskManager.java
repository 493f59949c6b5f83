/*
 * Builds theme folder paths under the app's files directory and checks whether a downloaded
 * theme's folder exists. Themes of the app's own package live in '<package>/<shortName>', while
 * another package's themes share one '<package>' folder.
 */
package app.settings;

import android.content.Context;
import android.util.Log;

import java.io.File;

@SuppressWarnings("WeakerAccess")
class BaseDiskManager {
    /**
     * Looks only in 'downloadedThemes/'; a plain file at that path counts as missing.
     */
    static public boolean themeDirExists(Context context, String packageName, String themeShortName) {
        File directory = getThemeFile(context, "downloadedThemes/", packageName, themeShortName);

        if (directory.exists() && directory.isDirectory()) {
            return true;
        }

        Log.d("AppDiskManagerB", "theme dir does not exist ");
        return false;
    }

    public static File getThemeFile(Context context, String themeFolder, String packageName, String themeShortName) {
        if (packageName.equals(context.getPackageName())) {
            return new File(getBaseDir(context, themeFolder), packageName + "/" + themeShortName);
        } else {
            return new File(getBaseDir(context, themeFolder), packageName);
        }
    }

    public static File getBaseDir(Context context, String themeFolder) {
        return new File(context.getFilesDir(), themeFolder);
    }
}

/*
 * Finds theme folders under the app's files directory in 'downloadedThemes/' and 'customThemes/'
 * and turns them into ThemeApp objects. A folder named after the app's own package holds one
 * subfolder per theme, and each subfolder must pass isValidThemeDir. Any other package folder
 * counts as a single theme and is added without checks. Path building and the existence check come
 * from BaseDiskManager, and the directory lists are read through a lazily created shared instance.
 */
package app.settings;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeApp;
import app.util.MediaUtils;

public class ThemeDiskManager extends BaseDiskManager{
    /**
     * Created on the first getInstance call.
     */
    private static ThemeDiskManager instance;

    private List<ThemeApp> themes = new ArrayList<>();

    private ThemeDiskManager() {
    }

    public static ThemeDiskManager getInstance() {
        if (instance == null) {
            instance = new ThemeDiskManager();
        }
        return instance;
    }

    /**
     * Resolves to '<filesDir>/<themeFolder>'.
     */
    public static File getBaseDir(Context context, String themeFolder) {
        return BaseDiskManager.getBaseDir(context, themeFolder);
    }

    /**
     * Uses the theme's package and short name, so a theme from another package maps to its whole
     * package folder.
     */
    public static File getThemeFile(Context context, String themeFolder, ThemeApp theme) {
        return BaseDiskManager.getThemeFile(context, themeFolder, theme.packageName, theme.shortName);
    }

    /**
     * Checks only 'downloadedThemes/': the folder must exist and must contain a non-empty preview
     * image.
     */
    public static boolean isThemeInstalled(Context context, String packageName, String themeShortName) {
        if (!BaseDiskManager.themeDirExists(context, packageName, themeShortName)) {
            Log.e(ThemeDiskManager.class.getSimpleName(), "folder does not exist " + themeShortName);
            return false;
        }

        File file = BaseDiskManager.getThemeFile(context, "downloadedThemes/", packageName, themeShortName);
        return isValidThemeDir(file);
    }

    /**
     * Directory must have a preview image if valid.
     *
     * @param directory the theme folder directory
     * @return true/false if theme folder appears valid
     */
    public static boolean isValidThemeDir(File directory) {
        // A temporary ThemeApp is used only to locate the preview file inside the directory.
        ThemeApp theme = new ThemeApp();
        theme.setAppDirectory(directory);

        File previewFile = theme.getPreviewImageFile();
        if (previewFile == null || !previewFile.exists() || previewFile.length() == 0) {
            Log.e(ThemeDiskManager.class.getSimpleName(), "no preview image file " + directory.getName());
            return false;
        }

        return true;
    }

    public List<File> getDownloadedAppDirectories(Context context) {
        List<File> appDirectories = new ArrayList<>();
        File filesDir = getBaseDir(context, "downloadedThemes/");
        // A missing or unreadable base folder makes listFiles return null, which gives an empty
        // list.
        File[] children = filesDir.listFiles(); // theme pkg folders
        if (children == null) {
            return appDirectories;
        }
        for (File appDir : children) {
            // The app's own package folder is expanded into its theme subfolders, and invalid ones
            // are skipped.
            if (appDir.getName().equals(context.getPackageName())) { // iterate app subdirectories
                File[] themeDirectories = appDir.listFiles();
                if (themeDirectories != null) {
                    for (File themeDir : themeDirectories) {
                        if (isValidThemeDir(themeDir)) {
                            Log.d(ThemeDiskManager.class.getSimpleName(),  "appDirectories adding " + themeDir.getAbsolutePath());
                            appDirectories.add(themeDir);
                        } else {
                            Log.e(ThemeDiskManager.class.getSimpleName(), "invalid directory found " + themeDir.getAbsolutePath());
                        }
                    }
                }
            }
            else {
                // Folders of other packages are added without the preview check.
                Log.d(ThemeDiskManager.class.getSimpleName(), "appDirectories adding " + appDir.getAbsolutePath());
                appDirectories.add(appDir);
            }
        }
        return appDirectories;
    }

    /**
     * Walks 'customThemes/' the same way getDownloadedAppDirectories walks its folder; a null
     * context gives an empty list.
     */
    public List<File> getCustomAppDirectories(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        List<File> appDirectories = new ArrayList<>();
        File filesDir = getBaseDir(context, "customThemes/");
        File[] children = filesDir.listFiles(); // theme pkg folders
        if (children == null) {
            return appDirectories;
        }
        for (File appDir : children) {
            if (appDir.getName().equals(context.getPackageName())) { // iterate app subdirectories
                File[] themeDirectories = appDir.listFiles();
                if (themeDirectories != null) {
                    for (File themeDir : themeDirectories) {
                        if (isValidThemeDir(themeDir)) {
                            Log.d(ThemeDiskManager.class.getSimpleName(),  "appDirectories adding " + themeDir.getAbsolutePath());
                            appDirectories.add(themeDir);
                        } else {
                            Log.e(ThemeDiskManager.class.getSimpleName(), "invalid directory found " + themeDir.getAbsolutePath());
                        }
                    }
                }
            }
            else {
                Log.d(ThemeDiskManager.class.getSimpleName(), "appDirectories adding " + appDir.getAbsolutePath());
                appDirectories.add(appDir);
            }
        }
        return appDirectories;
    }

    /**
     * Removes the theme's folder under 'customThemes/'; for a theme of another package, that is
     * the whole package folder.
     */
    public void deleteCustomTheme(Context context, ThemeApp theme) {
        File toDelete = getThemeFile(context, "customThemes/", theme);
        MediaUtils.deleteRecursively(toDelete);
    }
    
    /**
     * Themes built here are flagged with setForceCustom(true); those from getDownloadedThemes are
     * not.
     */
    public List<ThemeApp> getCustomThemes(Context context) {
        List<ThemeApp> localThemeApps = new ArrayList<>();
        List<File> appDirs = ThemeDiskManager.getInstance().getCustomAppDirectories(context);
        for (File directory : appDirs) {
            ThemeApp theme = new ThemeApp().initFromFile(context, directory);
            theme.setForceCustom(true);
            localThemeApps.add(theme);
        }
        return localThemeApps;
    }

    public List<ThemeApp> getDownloadedThemes(Context context) {
        List<ThemeApp> localThemeApps = new ArrayList<>();
        List<File> appDirs = ThemeDiskManager.getInstance().getDownloadedAppDirectories(context);
        for (File directory : appDirs) {
            ThemeApp theme = new ThemeApp().initFromFile(context, directory);
            localThemeApps.add(theme);
        }
        return localThemeApps;
    }
}

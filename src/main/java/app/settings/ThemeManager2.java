/*
 * Holds the keyboard's theme list in a singleton that is created on first use. reload rebuilds the
 * list from the two built-in themes, the installed theme packages, and ThemeDiskManager's
 * downloaded and custom themes. Bus events for package status and added packages also trigger
 * reload. reload builds new lists and then swaps the fields, so a list already returned by
 * getThemes is not changed by a later reload.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.privolor.data.AppAttrib;
import com.privolor.data.PackageName;
import com.privolor.data.theme.ThemeResourceDict;
import com.privolor.receiver.ApkStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.events.Subscribe;
import app.logging.CrashLogger;
import app.theme.ThemeApp;
import app.util.GlobalEventBus;
import config.AppConfig;

/**
 * The list of themes the keyboard can use: the two built-in themes, installed theme packages,
 * themes downloaded to disk and custom themes. reload() rebuilds the list; until init() has given
 * it a context, only the built-in themes are listed.
 */
public class ThemeManager2 {
    private static final String TAG = "ThemeManager2";

    private static ThemeManager2 instance;

    private Context context;
    /**
     * Both built-in themes are created once, before the constructor body runs, so every reload
     * puts the same two objects first and getDefaultTheme returns the object that heads the list.
     */
    private final ThemeApp defaultTheme = builtInTheme(AppConfig.DEFAULT_THEME_PACKAGE, ThemeResourceDict.getGreenResources());
    private final ThemeApp whiteTheme = builtInTheme(AppConfig.BUILT_IN_PACKAGE_PREFIX + ".white", ThemeResourceDict.getWhiteResources());
    private List<ThemeApp> themes = new ArrayList<>();
    private List<ThemeApp> customThemes = new ArrayList<>();
    private List<AppAttrib> apps = new ArrayList<>();

    private ThemeManager2() {
        // Themes unpacked by the download service are announced on the bus; the list picks them up.
        GlobalEventBus.getBus().register(this);
    }

    @Subscribe
    public void on(ApkStatusListener.ApkStatusEvent event) {
        reload("ApkStatusEvent");
    }

    @Subscribe
    public void on(ApkStatusListener.PackageAddedEvent event) {
        reload("PackageAddedEvent");
    }

    /**
     * Created on the first call; the constructor registers on the bus, so package events trigger
     * reload from then on, even before init.
     */
    public static ThemeManager2 getInstance() {
        if (instance == null) {
            instance = new ThemeManager2();
        }
        return instance;
    }

    private static ThemeApp builtInTheme(String name, HashMap<String, Integer> resourceIds) {
        ThemeApp theme = new ThemeApp();
        theme.packageName = name;
        theme.shortName = name;
        theme.setResourceIds(resourceIds);
        return theme;
    }

    public void init(Context context) {
        // Keeping the application context instead of the one passed in means the singleton does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
        reload("init");
    }

    /**
     * Rebuilds the list: built-in themes, installed packages named
     * "com.privolor.keyboard.theme.<name>", then downloaded and custom theme folders.
     */
    public synchronized void reload(String tag) {
        track("reload " + tag);
        List<ThemeApp> list = new ArrayList<>();
        List<ThemeApp> custom = new ArrayList<>();
        // List order is the built-in themes, then matching installed packages in the package
        // manager's order, then downloaded themes, then custom themes; custom themes are in both
        // lists, which getThemes(excludeCustom, ...) relies on.
        list.add(defaultTheme);
        list.add(whiteTheme);
        if (context != null) {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                // The trailing dot keeps out a package named exactly the prefix, or one that only
                // shares its first letters, such as the prefix followed by "extra".
                if (info.packageName.startsWith(AppConfig.THEME_PACKAGE_PREFIX + ".")) {
                    ThemeApp theme = new ThemeApp();
                    theme.packageName = info.packageName;
                    theme.shortName = PackageName.from(info.packageName).shortName;
                    list.add(theme);
                }
            }
            list.addAll(ThemeDiskManager.getInstance().getDownloadedThemes(context));
            custom.addAll(ThemeDiskManager.getInstance().getCustomThemes(context));
            list.addAll(custom);
        }
        themes = list;
        customThemes = custom;
    }

    public List<ThemeApp> getThemes() {
        return themes;
    }

    public List<ThemeApp> getThemes(boolean excludeCustom, boolean includeBuiltIn) {
        List<ThemeApp> result = new ArrayList<>();
        for (ThemeApp theme : themes) {
            // Custom themes are recognised by their membership in customThemes, because the main
            // list holds them as well.
            if (excludeCustom && customThemes.contains(theme)) {
                continue;
            }
            if (!includeBuiltIn && theme.isBuiltInTheme()) {
                continue;
            }
            result.add(theme);
        }
        return result;
    }

    /**
     * Package names of the listed themes.
     */
    public List<String> getInstalledThemes() {
        List<String> result = new ArrayList<>();
        for (ThemeApp theme : themes) {
            result.add(theme.packageName);
        }
        return result;
    }

    public ThemeApp getDefaultTheme() {
        return defaultTheme;
    }

    public void removeTheme(ThemeApp theme, String reason) {
        track(reason + theme);
        // themes is replaced by an edited copy, which leaves any list already returned by
        // getThemes as it was, while customThemes is edited in place.
        List<ThemeApp> list = new ArrayList<>(themes);
        list.remove(theme);
        themes = list;
        customThemes.remove(theme);
    }

    /**
     * The catalogue items the server lists.
     */
    public void setApps(List<AppAttrib> apps) {
        this.apps = apps;
    }

    /**
     * The items of the list whose theme is installed.
     */
    public List<AppAttrib> filterInstalled(List<AppAttrib> list) {
        List<AppAttrib> result = new ArrayList<>();
        for (AppAttrib app : list) {
            // Items without a package name fall back to the prefix plus their shortname; e.g.
            // shortname "ocean" gives THEME_PACKAGE_PREFIX + ".ocean".
            String packageName = app.packageName != null ? app.packageName : AppConfig.THEME_PACKAGE_PREFIX + "." + app.shortname;
            if (isInstalled(packageName)) {
                result.add(app);
            }
        }
        return result;
    }

    public static ThemeApp getTheme(PackageName packageName) {
        // Linear search of the current list: the first theme whose package name equals
        // packageName.value wins, and null means none is listed, counting built-in, downloaded and
        // custom themes.
        for (ThemeApp theme : getInstance().getThemes()) {
            if (packageName.value.equals(theme.packageName)) {
                return theme;
            }
        }
        return null;
    }

    public static boolean isInstalled(String packageName) {
        // Installed here means listed, so a downloaded or custom theme with that package name
        // counts as installed too.
        return getTheme(PackageName.from(packageName)) != null;
    }

    public static boolean isInstalledFromLocalDisk(String packageName) {
        for (ThemeApp theme : getInstance().getThemes()) {
            if (packageName.equals(theme.packageName) && theme.fromFile()) {
                return true;
            }
        }
        return false;
    }

    public void track(String label) {
        CrashLogger.logBreadcrumb(TAG, label);
    }

    public void showMessage(String message) {
        Log.d(TAG, message);
    }
}

/*
 * Holds process-wide UI and session state in one lazily created AppState reached through
 * getInstance. Most of the state is public mutable fields with starting values; the active theme
 * package name is private and changed only through its setter. Three nested enums type the drawer,
 * activity-lifecycle and app-open-context fields.
 */
package com.privolor.app;

import app.util.StringUtils;

public class AppState {

    static AppState instance;
    public int selectedIndex = 0;
    public String intentType = null;
    public String requestedThemeName = null;
    public int pendingRequestId = -1;
    public boolean visible;
    public boolean feedbackDialogShowing;
    public boolean locked;
    public int handledRequestId = 0;
    public int lastSelectedPosition = -1;
    public String themeName;
    public int sessionCount;
    private String activeThemePackageName;

    public DrawerState drawerState = DrawerState.Closed;
    public ActivityState activityState = ActivityState.Destroyed;
    public ActivityState lastActivityState = ActivityState.Destroyed;
    public AppOpenContext openContext = AppOpenContext.launcher;

    private AppState() {
        android.util.Log.d("AppState", "Constructor");
    }

    /**
     * The first call creates the object and later calls return that same object, so every caller
     * reads and writes one shared set of fields.
     */
    public static AppState getInstance() {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    public String getActiveThemePackageName() {
        return activeThemePackageName;
    }

    /**
     * Null or empty names return false before any comparison, so a null active package never
     * matches. Otherwise equality is exact: "a.theme" matches only when that exact string is the
     * active name.
     */
    public boolean isActiveThemePackage(String themePackageName) {
        if (StringUtils.isEmpty(themePackageName))
            return false;

        return themePackageName.equals(activeThemePackageName);
    }

    public void setActiveThemePackageName(String activeThemePackageName) {
        android.util.Log.d("AppState", "setActiveThemePackageName "+activeThemePackageName);
        this.activeThemePackageName = activeThemePackageName;
    }

    public enum DrawerState {
        Sliding,
        Opened,
        Closed
    }

    public enum ActivityState {
        Created,
        Resumed,
        Paused,
        Stopped,
        Destroyed,

        ;
        /**
         * Only the Paused constant answers true; Stopped and Destroyed do not.
         */
        public boolean isPaused() {
            return Paused.equals(this);
        }
    }

    public enum AppOpenContext {
        launcher,
        applyTheme,
        topRated,
        quickMenu,
    }
}

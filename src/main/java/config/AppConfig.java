package config;

/**
 * Package names and keys the app compares against. Theme packages are named
 * "com.privolor.keyboard.theme.<shortname>"; the two built-in themes use "wave.keyboard.<colour>"
 * as package and short name, and "wave.keyboard.green" is the default selection.
 */
public class AppConfig {

    public static final String packageName = "com.privolor.keyboard";
    public static final String KEYBOARD_PACKAGE = packageName;

    public static final String KEYBOARD_THEME_PACKAGE = "com.privolor.keyboard.theme";
    public static final String THEME_PACKAGE_PREFIX = KEYBOARD_THEME_PACKAGE;
    public static final String APP_PACKAGE = KEYBOARD_THEME_PACKAGE;
    public static final String packagePrefix = KEYBOARD_THEME_PACKAGE;
    public static final String themePackagePrefix = KEYBOARD_THEME_PACKAGE;
    public static final String themePrefix = KEYBOARD_THEME_PACKAGE;

    public static final String LIVE_WALLPAPER_PACKAGE = "com.privolor.livewallpaper";

    public static final String BUILT_IN_PACKAGE_PREFIX = "wave.keyboard";
    public static final String DEFAULT_THEME_PACKAGE = "wave.keyboard.green";

    public static final String KEY_ACTIVATION_FINISHED = "key_activation_finished";

    /** Substrings of a theme's package: the built-in themes, a placeholder theme, a GO-keyboard theme. */
    public static final String PACKAGE_MARKER = BUILT_IN_PACKAGE_PREFIX;
    public static final String DUMMY_THEME_PACKAGE = "dummy";
    public static final String goKeyboardPackage = "gokeyboard";

    /** utm_source of the store links the keyboard opens. */
    public static final String utmSource = "kb";
}

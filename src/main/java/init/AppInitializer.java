package init;

import android.content.Context;

import keyboard.KeyboardUtils;
import settings.SettingsStore;

/**
 * Sets up, once per process, the app-wide objects that need a context before the screens use
 * them: the keyboard's settings store and keyboard utilities.
 */
public class AppInitializer {

    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SettingsStore.init(appContext);
        KeyboardUtils.init(appContext);
        initialized = true;
    }
}

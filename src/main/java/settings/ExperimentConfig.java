package settings;

import android.content.Context;

/**
 * Switches for features under trial. No trial runs here, so each asks for its default.
 */
public final class ExperimentConfig {
    private static final ExperimentConfig INSTANCE = new ExperimentConfig();

    private Context context;

    public static ExperimentConfig getInstance() {
        return INSTANCE;
    }

    /** Called once the app can read its settings; there are no trial settings to read. */
    public static void init(final Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public boolean isEnabled(final boolean defaultValue) {
        return defaultValue;
    }
}

package settings;

/**
 * Switches for features under trial. No trial runs here, so each asks for its default.
 */
public final class ExperimentConfig {
    private static final ExperimentConfig INSTANCE = new ExperimentConfig();

    public static ExperimentConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(final boolean defaultValue) {
        return defaultValue;
    }
}

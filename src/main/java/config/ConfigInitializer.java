package config;

/**
 * Runs once, from the static initializer of com.privolor.feature.Config, before any flag is read.
 * The flags keep the values written beside them in Config; this build has no source that
 * overrides them.
 */
public class ConfigInitializer {

    public static void init() {
    }
}

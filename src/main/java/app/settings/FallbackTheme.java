/*
 * Wraps a single ThemeApp in a public field.
 */
package app.settings;

import app.theme.ThemeApp;

public class FallbackTheme {
    public ThemeApp theme;

    public FallbackTheme(ThemeApp theme) {
        this.theme = theme;
    }
}

/*
 * Wraps one ThemeApp in a public field.
 */
package app.settings;

import app.theme.ThemeApp;

public class PendingTheme {
    public ThemeApp theme;

    public PendingTheme(ThemeApp theme) {
        this.theme = theme;
    }
}

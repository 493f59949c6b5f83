package listener;

import app.theme.ThemeApp;

/**
 * The actions of the installed-themes grid.
 */
public interface ThemeItemListener {

    void onCreateNewCustomTheme();

    void onDeleteCustomTheme(ThemeApp theme);

    void onInstallNewTheme();

    void onSelectTheme(ThemeApp theme);
}

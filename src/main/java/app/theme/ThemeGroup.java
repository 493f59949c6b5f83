/*
 * Pairs a name with its list of themes, both kept in public fields.
 */
package app.theme;

import java.util.List;

public class ThemeGroup {
    public String name;
    public List<ThemeApp> themes;

    public ThemeGroup(String name, List<ThemeApp> themes) {
        this.name = name;
        this.themes = themes;
    }
}

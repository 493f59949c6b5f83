/*
 * Groups a theme's color, string, integer and fraction resources in four public lists and resolves
 * the theme's package name. The lists start null, so init() or getMap() must run before anything
 * such as StringThemeResource.addTo adds to them. getMap() flattens all four lists into one map
 * keyed by resource name, the kind of map that applyValue looks names up in.
 */
package com.privolor.data.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.StringUtils;

public class ThemeResourceFile {
    public String packageName;
    public String shortName;
    public List<ColorThemeResource> colors;
    public List<StringThemeResource> strings;
    public List<IntegerThemeResource> integers;
    public List<FractionThemeResource> fractions;

    /**
     * Creates only the lists that are still null, keeping existing entries. Lists are added in the
     * order colors, strings, integers, fractions, so when two entries share a name the later one
     * wins; for example, a fraction named x replaces a color named x.
     */
    public HashMap<String, BaseThemeResource> getMap() {
        if (colors == null) {
            colors = new ArrayList<>();
        }

        if (strings == null) {
            strings = new ArrayList<>();
        }

        if (integers == null) {
            integers = new ArrayList<>();
        }

        if (fractions == null) {
            fractions = new ArrayList<>();
        }
        HashMap<String, BaseThemeResource> resourceMap = new HashMap<>();

        for (ColorThemeResource t : this.colors) {
            resourceMap.put(t.resourceName, t);
        }

        for (StringThemeResource t : this.strings) {
            resourceMap.put(t.resourceName, t);
        }

        for (IntegerThemeResource t : this.integers) {
            resourceMap.put(t.resourceName, t);
        }

        for (FractionThemeResource t : this.fractions) {
            resourceMap.put(t.resourceName, t);
        }
        return resourceMap;
    }

    /**
     * The result is cached in packageName. A shortName containing a dot is used as is, and "ocean"
     * becomes "com.privolor.keyboard.theme.ocean". shortName must be non-null when packageName is
     * empty.
     */
    public String getPackageName() {
        if (StringUtils.isEmpty(packageName)) {
            packageName = shortName.contains(".") ? shortName : "com.privolor.keyboard.theme." + shortName;
        }
        return packageName;
    }

    /**
     * Replaces all four lists with empty ones, dropping any entries they held, and returns this
     * for chaining.
     */
    public ThemeResourceFile init() {
        colors = new ArrayList<>();
        strings = new ArrayList<>();
        integers = new ArrayList<>();
        fractions = new ArrayList<>();
        return this;
    }
}

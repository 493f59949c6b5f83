/*
 * Groups color, string and integer theme resources into lists, which each resource's addTo fills,
 * and flattens them into one name-keyed map for applyValue lookups.
 */
package com.privolor.keyboard.data.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeResourceFile {
        public List<ColorThemeResource> colors;
        public List<StringThemeResource> strings;
        public List<IntegerThemeResource> integers;
        public String shortName;

        /**
         * Must run before addTo or getMap, since the lists start out null, and calling it again
         * discards everything added so far.
         */
        public ThemeResourceFile init() {
            colors = new ArrayList<ColorThemeResource>();
            strings = new ArrayList<StringThemeResource>();
            integers = new ArrayList<IntegerThemeResource>();
            return this;
        }

        public HashMap<String, BaseThemeResource> getMap() {
            HashMap<String, BaseThemeResource> map = new HashMap<String, BaseThemeResource>();
            // Names aren't checked for uniqueness across lists: colors go in first, then strings,
            // then integers, so on a clash the later list's entry wins.
            for (ColorThemeResource colorResource : colors) {
                map.put(colorResource.resourceName, colorResource);
            }
            for (StringThemeResource stringResource : strings) {
                map.put(stringResource.resourceName, stringResource);
            }
            for (IntegerThemeResource integerResource : integers) {
                map.put(integerResource.resourceName, integerResource);
            }
            return map;
        }
    }

/*
 * Holds a category name and a lazily created list of themes; add and getList create the list on
 * first use, and size reports 0 while it is still null.
 */
package com.privolor.keyboard.data;

import com.privolor.keyboard.WebReadPack.ReadTopNewJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme category represent a Category entity for grouping themes by name
 */

public class ThemeCategory {

    List<ReadTopNewJson.AppAttrib> themeList;
    String categoryName;

    public ThemeCategory(List<ReadTopNewJson.AppAttrib> list, String category) {
        themeList = list;
        this.categoryName = category;
    }

    public ThemeCategory(String categoryName) {
        this.themeList = themeList;
        this.categoryName = categoryName;
    }

    /**
     * Keeps insertion order and duplicates; the grouping code relies on this order when it picks
     * the first two free themes.
     */
    public void add(ReadTopNewJson.AppAttrib appAttrib) {
        if (themeList == null) {
            themeList = new ArrayList<>();
        }
        themeList.add(appAttrib);
    }

    public int size() {
        return themeList == null ? 0 : themeList.size();
    }

    public List<ReadTopNewJson.AppAttrib> getList() {
        if (themeList == null) {
            themeList = new ArrayList<>();
        }
        return themeList;
    }

    public String getCategoryName() {
        return categoryName;
    }
}

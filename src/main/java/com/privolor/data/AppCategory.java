/*
 * Groups theme entries under one category name. The backing list is created lazily on the first
 * add or getList call, and size reports 0 until then.
 */
package com.privolor.data;

import java.util.ArrayList;
import java.util.List;

//an aux class to hold list of themes with same category
public class AppCategory {

    String categoryName;
    List<AppAttrib> themeList;

    public AppCategory(List<AppAttrib> list, String categoryName) {
        this.themeList = list;
        this.categoryName = categoryName;
    }

    public AppCategory(String categoryName) {
        this.themeList = themeList;
        this.categoryName = categoryName;
    }

    public void add(AppAttrib item) {
        if (themeList == null) {
            themeList = new ArrayList<AppAttrib>();
        }

        themeList.add(item);
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the live list, so adding to it changes this category; sortByThemeCategory fills its
     * sections this way.
     */
    public List<AppAttrib> getList() {
        if (themeList == null) {
            themeList = new ArrayList<AppAttrib>();
        }
        return themeList;
    }

    public int size() {
        return (themeList == null) ? 0 : themeList.size();
    }
}

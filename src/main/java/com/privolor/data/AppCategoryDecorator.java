/*
 * Groups theme entries from the ReadTopNewJson singleton by their categ field and builds the
 * ordered list the catalogue shows. That list is the first four entries as a top block, followed
 * by two-entry sections per category. constructCategoryMap feeds both the category queries and
 * sortByThemeCategory. sortByThemeCategory writes selectedForCategory and categoryTop onto the
 * shared AppAttrib objects as it picks entries. Other helpers map a category key to its localized
 * string resource and find a map key by value.
 */
package com.privolor.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.privolor.WebReadPack.ReadTopNewJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.logging.CrashLogger;

public class AppCategoryDecorator {

    private static final String TAG = "ThemeCategoryDecorator";

    public static final String CATEGORY_TOP_NEW = "TopNew";
    public static final String CATEGORY_NONE = "None";
    public static final String CATEGORY_INVALID = "Invalid";

    public static final int AD_BANNER_POSITION = 2;
    public static final int AD_BANNER_SIZE = 2;
    public static final int AD_BANNER_DECAL = 3;
    public static final int AD_BANNER_DECAL_SIZE = 8;

    public static final int CATEGORY_SECTION_SIZE = 2; //2 themes in each category section

    public static final int MIN_CATEGORY_START_POSITION = 4; //do not select for category < start


    /**
     * Default display order for category sections, used when sortByThemeCategory gets no order of
     * its own. Category names missing from this list are placed after all listed ones.
     */
    public static final List<String> CATEGORY_LIST = Arrays.asList(
            "Colors",
            "Love",
            "Funny",
            "Space",
            "Animals",
            "Scary",
            "Patterns",
            "Nature",
            "Sports",
            "Flowers",
            "Fantasy",
            "Abstract",
            "Cars",
            "Cartoons",
            "Characters",
            "Cities",
            "Countries",
            "Places",
            "Food",
            "Games",
            "Girls",
            "Holidays",
            "Manly",
            "Movies",
            "Music",
            "Others",
            "Locations",
            "Cute"
    );

    /**
     * Entries with a null categ go under CATEGORY_NONE. Each entry lands in exactly one group, and
     * entries keep their input order within the group.
     */
    public static HashMap<String, AppCategory> constructCategoryMap(List<AppAttrib> themeList) {

        HashMap<String, AppCategory> map = new HashMap<>();

        for (int i = 0; i < themeList.size(); i++) {
            AppAttrib t = themeList.get(i);
            if (t.categ == null) {
                addThemeToCategory(t, CATEGORY_NONE, map);
            } else {
                addThemeToCategory(t, t.categ, map);
            }
        }

        return map;
    }

    public static List<String> getAvailableCategories() {

        List<String> result = null;

        // Returns null rather than an empty list while the theme map is not loaded, so callers can
        // tell "not loaded" from "no categories".
        if (ReadTopNewJson.GetInstance().appMap == null) {
            return null;
        }

        result = new ArrayList<>();

        HashMap<String, AppCategory> categoryMap = AppCategoryDecorator.constructCategoryMap(getAllNewThemesList());

        Set<String> categorySet = categoryMap.keySet();
        // The result follows HashMap key order, so the order of the categories is unspecified.
        for (String category : categorySet) {
            AppCategory themeCategory = categoryMap.get(category);

            if (themeCategory.size() > 0) {
                result.add(category);
            }
        }

        return result;
    }

    public static boolean canShowCategories() {
        // Both checks are needed: the map may be missing before loading, or present but empty.
        return ReadTopNewJson.GetInstance().appMap != null
                && ReadTopNewJson.GetInstance().appMap.size() > 0;
    }

    public static List<AppAttrib> getAllNewThemesList() {
        List<AppAttrib> result = new ArrayList<>();

        // Copies the values into a new list, so callers can reorder or change it without touching
        // the map. Its order follows the map's value iteration.
        if (ReadTopNewJson.GetInstance().appMap != null)
            result.addAll(ReadTopNewJson.GetInstance().appMap.values());

        return result;
    }


    private static void addThemeToCategory(AppAttrib t, String category, HashMap<String, AppCategory> map) {
        AppCategory categoryList = map.get(category);
        if (categoryList == null) {
            categoryList = new AppCategory(category);
            map.put(category, categoryList);
        }

        categoryList.add(t);
    }

    /**
     * Builds the display order in two parts. First come inputList's first
     * MIN_CATEGORY_START_POSITION entries. Then each category that can still supply
     * CATEGORY_SECTION_SIZE unselected entries adds a section of two, ordered by
     * sortedCategoryNames. inputList must hold at least four entries, or get throws
     * IndexOutOfBoundsException. Example: "Cars" has three entries and two of them are in the top
     * four. Cars can then supply only one, gets no section, and its remaining entry does not
     * appear in the result.
     */
    public static List<AppAttrib> sortByThemeCategory(List<AppAttrib> inputList, final List<String> sortedCategoryNames) {

        List<AppAttrib> tempList = new ArrayList<>();

        List<AppAttrib> sortedList = new ArrayList<AppAttrib>();

        //to avoid selecting the same theme for 2 categories if it has both, we first clear dirty values
        for (AppAttrib t : inputList) {
            // Resetting both fields on every entry keeps marks from an earlier call from carrying
            // over into this one.
            t.selectedForCategory = null;
            t.categoryTop = null;
        }

        for (int i = 0; i < MIN_CATEGORY_START_POSITION; i++) {
            AppAttrib t = inputList.get(i);
            //do not select these for category later
            t.selectedForCategory = CATEGORY_TOP_NEW;
            sortedList.add(t);
        }

        List<String> finalSortedCategoryNames;

        // A null or empty order falls back to CATEGORY_LIST.
        if (sortedCategoryNames == null || sortedCategoryNames.isEmpty()) {
            finalSortedCategoryNames = CATEGORY_LIST;
        } else {
            finalSortedCategoryNames = sortedCategoryNames;
        }

        // The map also holds the top four entries, but their CATEGORY_TOP_NEW mark makes the
        // selection loop below skip them.
        HashMap<String, AppCategory> categoryMap = constructCategoryMap(inputList);

        List<AppCategory> tempCategoryList = new ArrayList<>();
        tempCategoryList.addAll(categoryMap.values());

        //sort so we bring first categories with fewer ones
        Collections.sort(tempCategoryList, new Comparator<AppCategory>() {
            @Override
            public int compare(AppCategory s0, AppCategory s1) {
                // Subtracting sizes cannot overflow here, since both are non-negative list sizes.
                return s0.size() - s1.size();
            }
        });


        for (AppCategory category : tempCategoryList) {
            Log.d(TAG, "category " + category.categoryName + " count " + category.size());
        }

        //we sorted first categories that have less themes so we can select top1 and top2 in each category and be sure
        //we have enough to choose from
        //if we dont have enough we will try with next category
        List<AppCategory> sortedCategories = new ArrayList<>();
        for (int i = 0; i < tempCategoryList.size(); i++) {
            AppCategory category = tempCategoryList.get(i);
            Log.d(TAG, "Category " + category.categoryName);
            Log.d(TAG, "List " + category.themeList);

            if (category.themeList == null) {
                CrashLogger.recordException(new RuntimeException(" no category section for " + category.categoryName));
                continue;
            }

            boolean foundEnough = false;
            AppCategory section = new AppCategory(category.categoryName);
            List<AppAttrib> sectionThemes = section.getList();

            for (int j = 0; j < category.themeList.size(); j++) {
                AppAttrib current = category.themeList.get(j);

                // An entry is taken only if nothing has claimed it yet.
                if (current.selectedForCategory == null) {
                    current.selectedForCategory = category.categoryName;
                    sectionThemes.add(current);
                } else {
                    Log.d(TAG, "for category " + category.categoryName + "theme already selected " + current);
                }


                // An equality check is enough: the list grows by at most one entry per iteration,
                // so the loop stops at exactly two.
                if (sectionThemes.size() == CATEGORY_SECTION_SIZE) {
                    foundEnough = true;
                    //mark the first theme as category top, this will be the first shown
                    sectionThemes.get(0).categoryTop = category.categoryName;
                    Log.d(TAG, "SELECTION category " + category.categoryName + sectionThemes);
                    sortedCategories.add(section);
                    break;
                }
            }

            //if not enough, release the selected themes and keep them aside as non top themes
            if (!foundEnough) {

                //reset selection for category
                for (AppAttrib current : sectionThemes) {
                    // Undoes only the marks this category set, which makes those entries available
                    // again.
                    if (category.categoryName.equals(current.selectedForCategory)) {
                        current.selectedForCategory = null;
                    }
                }
                Log.d(TAG, " not enough, adding to tempList " + sectionThemes);
                tempList.addAll(sectionThemes);

                // Each category that ends without a section is also reported once as a non-fatal
                // exception.
                CrashLogger.recordException(new RuntimeException(" not enough categories for " + category.categoryName + " found only " + sectionThemes.size() + " of required " + CATEGORY_SECTION_SIZE));
            }
        }

        //order categories as they appear in the category names list
        Collections.sort(sortedCategories, new Comparator<AppCategory>() {
            @Override
            public int compare(AppCategory s0, AppCategory s1) {
                int pos0 = finalSortedCategoryNames.indexOf(s0.categoryName);
                int pos1 = finalSortedCategoryNames.indexOf(s1.categoryName);
                // Names not in the order list get Integer.MAX_VALUE and sort last.
                // Collections.sort is stable, so these keep the fewest-entries-first order from
                // the first sort.
                if (pos0 < 0) pos0 = Integer.MAX_VALUE;
                if (pos1 < 0) pos1 = Integer.MAX_VALUE;

                return pos0 < pos1 ? -1 : (pos0 == pos1 ? 0 : 1);
            }
        });

        //Add sorted categories
        for (AppCategory section : sortedCategories) {
            // Each kept section adds exactly two entries, so the result size is 4 plus twice the
            // number of sections.
            sortedList.addAll(section.getList());
        }

        Log.d(TAG, "returning result size " + sortedList.size());

        return sortedList;
    }

    public static String getCategoryDisplayName(String entry, Context ctx) {
        if (ctx == null) {
            Exception err = new RuntimeException("null context, returning key for  " + entry);
            CrashLogger.recordException(err);
            return entry;
        }

        // Lower-casing lets a key such as "Colors" match the string resource
        // "category_name_colors" in the app's own package.
        String valueCat = entry.toLowerCase();

        //we match the resource entry name with the value which has the names in current locale
        Resources res = ctx.getResources();
        int resId = res.getIdentifier("category_name_" + valueCat, "string", ctx.getPackageName());
        // getIdentifier returns 0 when no such resource exists; the raw key is then returned and
        // the miss is reported.
        if (resId == 0) {
            CrashLogger.recordException(new RuntimeException("Returning key for invalid category " + entry));
            return entry;
        } else {
            return ctx.getResources().getString(resId);
        }
    }

    public static AppCategory getThemeListByCategory(String category) {
        if (category == null) {
            return null;
        }

        // Rebuilds the whole category map from the current theme map on each call. It returns null
        // for a category that has no entries.
        HashMap<String, AppCategory> map = AppCategoryDecorator.constructCategoryMap(AppCategoryDecorator.getAllNewThemesList());
        return map.get(category);
    }

    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            // Returns the key of the first matching entry in the map's iteration order. value must
            // be non-null, because equals is called on it.
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


}

/*
 * Groups themes by their category and builds the ordered theme list for the category view.
 * constructCategoryMap buckets themes by category name. sortByThemeCategory marks the first four
 * themes as the TopNew section, then gives each category a section of two themes not yet taken,
 * visiting smaller categories first, and orders the full sections by a given name list. The other
 * helpers read the ReadTopNewJson singleton's theme map, and canShowCategories tells whether that
 * map holds any theme.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.WebReadPack.ReadTopNewJson;
import com.privolor.keyboard.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ThemeCategoryDecorator - this class creates a sorted list of Themes based on certain categories.
 */
public class ThemeCategoryDecorator {

    private static final String TAG = "ThemeCategoryDecorator";

    public static final String CATEGORY_INVALID = "Invalid";
    public static final String CATEGORY_NONE = "None";
    public static final String CATEGORY_TOP_NEW = "TopNew";

    public static final int CATEGORY_SECTION_SIZE = 2;
    public static final int MIN_CATEGORY_START_POSITION = 4;
    /**
     * Derived from the other sizes: AD_BANNER_POSITION is 4 - 2 = 2 and AD_BANNER_DECAL is 2 + 1 =
     * 3; none of these ad constants is read within this class.
     */
    public static final int AD_BANNER_POSITION = MIN_CATEGORY_START_POSITION - 2;
    public static final int AD_BANNER_SIZE = CATEGORY_SECTION_SIZE;
    public static final int AD_BANNER_DECAL = AD_BANNER_SIZE + 1;
    public static final int AD_BANNER_DECAL_SIZE = 8;


    /**
     * Default category order that sortByThemeCategory uses when the caller passes a null or empty
     * order.
     */
    public static final List<String> CATEGORY_LIST = Arrays.asList(
            "Colors", "Love", "Funny", "Space", "Animals",
            "Scary", "Patterns", "Nature", "Sports", "Flowers",
            "Fantasy", "Abstract", "Cars", "Cartoons", "Characters",
            "Cities", "Countries", "Places", "Food", "Games",
            "Girls", "Holidays", "Manly", "Movies", "Music", "Others", "Locations", "Cute");

    /**
     * Returns the localized name of a category, or the key itself when no string resource exists.
     */
    public static String getCategoryDisplayName(String categoryKey, Context context) {
        if (context == null) {
            Logger.logException(new RuntimeException("null context, returning key for  " + categoryKey));
            return categoryKey;
        }
        // Builds the resource name from the lowercased key, so Colors becomes
        // category_name_colors; getIdentifier returns 0 when no such string exists in this
        // package. categoryKey must be non-null here, or toLowerCase throws.
        String resName = "category_name_" + categoryKey.toLowerCase();
        int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());

        if (resId == 0) {
            Logger.logException(new RuntimeException("Returning key for invalid category " + categoryKey));
        } else {
            categoryKey = context.getResources().getString(resId);
        }
        return categoryKey;
    }


    public static HashMap<String, ThemeCategory> constructCategoryMap(List<ReadTopNewJson.AppAttrib> themeList) {
        HashMap<String, ThemeCategory> themeMap = new HashMap<>();

        for (int i = 0; i < themeList.size(); i++) {
            ReadTopNewJson.AppAttrib theme = themeList.get(i);
            if (theme.categ == null) {
                // themes without a category are grouped under CATEGORY_NONE
                addThemeToCategory(theme, CATEGORY_NONE, themeMap);
            } else {
                addThemeToCategory(theme, theme.categ, themeMap);
            }
        }
        return themeMap;
    }

    public static List<ReadTopNewJson.AppAttrib> sortByThemeCategory(List<ReadTopNewJson.AppAttrib> allList, List<String> sortedCategoryNames) {
        List<ReadTopNewJson.AppAttrib> finalList = new ArrayList<>(); // final list to be returned
        List<ReadTopNewJson.AppAttrib> tempList = new ArrayList<>(); // themes left over from categories that could not be filled

        // reset all categories before processing them
        for (ReadTopNewJson.AppAttrib theme : allList) {
            // The marks live on the theme objects themselves, so values left from an earlier call
            // would otherwise make the selection loop below skip those themes.
            theme.selectedForCategory = null;
            theme.categoryTop = null;
        }


        // first add TopNew section
        for (int i = 0; i < MIN_CATEGORY_START_POSITION; i++) {
            // allList must hold at least MIN_CATEGORY_START_POSITION (4) themes, or get throws
            // IndexOutOfBoundsException; these four keep their list order and are marked TopNew so
            // that no category section can take them.
            ReadTopNewJson.AppAttrib theme = allList.get(i);
            theme.selectedForCategory = CATEGORY_TOP_NEW;
            finalList.add(theme);
        }

        if (sortedCategoryNames == null || sortedCategoryNames.isEmpty()) {
            // no category order given, use the default list
            sortedCategoryNames = CATEGORY_LIST;
        }

        // group all themes by category
        HashMap<String, ThemeCategory> categoryThemeMap = constructCategoryMap(allList);

        // create sorted list from hash values
        List<ThemeCategory> categorylist = new ArrayList<>();
        categorylist.addAll(categoryThemeMap.values());
        final List<String> finalSortedCategoryNames = sortedCategoryNames;

        // sort categories by number of items, to ensure smallest categories get priority for input
        Collections.sort(categorylist, new Comparator<ThemeCategory>() {
                    @Override
                    public int compare(ThemeCategory p1, ThemeCategory p2) {
                        // Sizes are small list counts, so subtracting cannot overflow;
                        // Collections.sort is stable, so ties keep the HashMap's iteration order
                        // and which equal-sized category picks first is not fixed.
                        return p1.size() - p2.size(); // Ascending
                    }
                }
        );


        for (ThemeCategory cl : categorylist) {
            Log.d(TAG, "category " + cl.categoryName + " count " + cl.size());
        }
        List<ThemeCategory> selectedList = new ArrayList<>();

        // get groups of 2 items for each category
        for (int ci = 0; ci < categorylist.size(); ci++) {
            ThemeCategory category = categorylist.get(ci);
            Log.d(TAG, "Category " + category.categoryName);
            Log.d(TAG, "List " + category.themeList);
            if (category.themeList == null) {
                Logger.logException(new RuntimeException(" no category section for " + category.categoryName));
                continue;
            }

            ThemeCategory selection = new ThemeCategory(category.categoryName);
            List<ReadTopNewJson.AppAttrib> selectionList = selection.getList();
            boolean foundAllItems = false;

            // Worked case: with Love holding [A, B, C] where A is TopNew, A is skipped, B and C
            // are taken, and the loop stops at two and marks B as categoryTop. With Space holding
            // [D, E] where D is TopNew, only E is taken and the loop ends short of two.
            for (int i = 0; i < category.themeList.size(); i++) {
                ReadTopNewJson.AppAttrib theme = category.themeList.get(i);
                if (theme.selectedForCategory == null) {
                    theme.selectedForCategory = category.categoryName;
                    selectionList.add(theme);
                } else {
                    Log.d(TAG, "for category " + category.categoryName + "theme already selected " + theme);
                }
                if (selectionList.size() == CATEGORY_SECTION_SIZE) {
                    selectionList.get(0).categoryTop = category.categoryName;
                    Log.d(TAG, "SELECTION category " + category.categoryName + selectionList);
                    foundAllItems = true;
                    // add category with 2 items to selected list
                    selectedList.add(selection);
                    break; // break individual category check loop
                }
            }

            // A section with fewer than two free themes is dropped: its themes lose their mark and
            // go to tempList, and they are not part of the returned list.
            if (!foundAllItems) {
                // clear the category links from the themes, adding them to temp list.
                for (ReadTopNewJson.AppAttrib theme : selectionList) {
                    if (category.categoryName.equals(theme.selectedForCategory)) {
                        theme.selectedForCategory = null;
                    }
                }
                Log.d(TAG, " not enough, adding to tempList " + selectionList);
                tempList.addAll(selectionList);
                Logger.logException(new RuntimeException(" not enough categories for " + category.categoryName + " found only " + selectionList.size() + " of required " + CATEGORY_SECTION_SIZE));
            }
        }

        Collections.sort(selectedList, new Comparator<ThemeCategory>() {
                    @Override
                    public int compare(ThemeCategory p1, ThemeCategory p2) {
                        // Names absent from the order, such as None, sort after all listed
                        // categories.
                        int pos1 = finalSortedCategoryNames.indexOf(p1.categoryName);
                        int pos2 = finalSortedCategoryNames.indexOf(p2.categoryName);
                        if (pos1 < 0) pos1 = Integer.MAX_VALUE;
                        if (pos2 < 0) pos2 = Integer.MAX_VALUE;
                        // Compares explicitly instead of subtracting, since MAX_VALUE minus a
                        // small index would overflow.
                        return pos1 < pos2 ? -1 : (pos1 == pos2 ? 0 : 1); // Ascending
                    }
                }
        );

        // add all sorted categories with 2 items each
        for (ThemeCategory cl : selectedList) {
            // The result therefore holds 4 + 2 × (number of full sections) themes: TopNew first,
            // then each category's pair in the given name order.
            finalList.addAll(cl.getList());
        }

        Log.d(TAG, "returning result size " + finalList.size());
        return finalList;
    }

    /**
     * getKeyByValue
     *
     * @param map   map containing keys, such as a HashMap <T,E>
     * @param value the value to be found by key
     * @return the first key mapped to the value, or null
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            // value must be non-null because equals is called on it; when several entries match,
            // the key returned follows the map's iteration order.
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Creates the bucket on the first theme of a category, so every ThemeCategory in the map holds
     * at least one theme.
     */
    private static void addThemeToCategory(ReadTopNewJson.AppAttrib theme, String category, HashMap<String, ThemeCategory> map) {
        ThemeCategory themeCategory = map.get(category);
        if (themeCategory == null) {
            themeCategory = new ThemeCategory(category);
            map.put(category, themeCategory);
        }
        themeCategory.add(theme);
    }

    /**
     * getAllNewThemesList - collect all new themes
     *
     * @return list of all new themes
     */
    public static List<ReadTopNewJson.AppAttrib> getAllNewThemesList() {
        List<ReadTopNewJson.AppAttrib> allList = new ArrayList<>();
        // Copies the singleton's themeMap values into a new list in the map's iteration order; the
        // map must be non-null here.
        allList.addAll(ReadTopNewJson.GetInstance().themeMap.values());
        return allList;
    }

    public static ThemeCategory getThemeListByCategory(String category) {
        List<ReadTopNewJson.AppAttrib> allList = getAllNewThemesList();
        HashMap<String, ThemeCategory> themeCountMap = constructCategoryMap(allList);

        // Returns null when no theme carries the given category name; themes without a category
        // are found under None.
        return themeCountMap.get(category);
    }

    public static List<String> getAvailableCategories() {
        List<String> availableCategories = null;
        if (ReadTopNewJson.GetInstance().themeMap == null) {
            // no themes available
        } else {
            availableCategories = new ArrayList<>();
            List<ReadTopNewJson.AppAttrib> allList = getAllNewThemesList();
            HashMap<String, ThemeCategory> themeCountMap = constructCategoryMap(allList);
            Set<String> keys = themeCountMap.keySet();
            for (String cat : keys) {
                // Because addThemeToCategory always adds a theme right after creating a bucket,
                // this check keeps every key, including None when some theme lacks a category.
                if (themeCountMap.get(cat).size() > 0) {
                    availableCategories.add(cat);
                }
            }
        }
        return availableCategories;
    }

    public static boolean canShowCategories() {
        // True only for a non-null, non-empty theme map; getAllNewThemesList and
        // getThemeListByCategory need at least the non-null part.
        return ReadTopNewJson.GetInstance().themeMap != null && ReadTopNewJson.GetInstance().themeMap.size() > 0;
    }


}

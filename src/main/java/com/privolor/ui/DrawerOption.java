/*
 * Lists the drawer entries in display order and maps adapter positions to entries, skipping any
 * flagged not visible.
 */
package com.privolor.ui;

import java.util.ArrayList;
import java.util.List;

public enum DrawerOption {
    TYPE_HEADER_IMAGETEXT,
    REMOVE_ADS,
    THEME_HOME,
    THEMESETTINGS,
    CUSTOMIZATION,
    ANIMATION,
    SOUNDS,
    LANGUAGES,
    SETTINGS,
    MYDATA,
    TIPS_AND_TRICKS,
    ABOUT_US,


    FACEBOOK,
    RATEAPP,
    FEEDBACK,
    CREDITS,
    ABOUT,
    INSTAGRAM,
    INVALID;

    /**
     * Built once on first use, so later changes to visible are not reflected.
     */
    static List<DrawerOption> cachedOptions;

    boolean visible = true;




    public static DrawerOption optionAt(int position) {
        // Calling visibleOptions first builds the cache that cachedOptions.get then reads. Every
        // entry is visible, INVALID included, so position 0 gives TYPE_HEADER_IMAGETEXT and any
        // out-of-range position gives INVALID.
        if (position >= 0 && position < visibleOptions().size()) {
            return cachedOptions.get(position);
        }

        return INVALID;
    }

    public static List<DrawerOption> visibleOptions() {
        if (cachedOptions == null) {
            cachedOptions = new ArrayList<>();
            for (DrawerOption option: DrawerOption.values()){
                if (option.visible) {
                    cachedOptions.add(option);
                }
            }
        }
        return cachedOptions;


    }




}

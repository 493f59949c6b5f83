/*
 * Maps a Tab to the lowercase name used for it; null or any unlisted tab yields an empty string.
 */
package app.util;

import com.privolor.ui.fragment.Tab;

public class TabNames {
    public static String tabName(Tab tab){
        if (tab == null) return "";
        switch (tab){
            case NEW_TAB: return "new";
            case CATEGORY_TAB: return "category";
            case TOP_TAB: return "top";
            case LOCAL_TAB: return "local";
            case CUSTOM_TAB: return "custom";
            default: return "";

        }
    }
}

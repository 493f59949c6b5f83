/*
 * Constant strings used as analytics event names, together with a click category and an action
 * name.
 */
package stats;

/**
 * Names of the analytics events sent through AnalyticsEvent.
 */
public class Stats {

    public static class StatEvents {
        /** Category of the categorized click events. */
        public static final String category = "Click";

        /**
         * These values are the names sent with the events, so changing one changes what the
         * analytics data records.
         */
        public static final String QUICK_OPTIONS_BAR = "quick_options_bar";
        public static final String ICON_CLICK = "icon_click";
        public static final String FAVORITES_BAR = "favorites_bar";
        public static final String GIF_ITEM_CLICK = "gif_item_click";
        public static final String GIF_SEARCH_CLICK = "gif_search_click";
        public static final String WALLPAPER_THEME = "wallpaper_theme";

        /**
         * Holds action strings apart from the event names above.
         */
        public static class Action {
            public static final String quickMenu = "QuickMenu";
        }
    }
}

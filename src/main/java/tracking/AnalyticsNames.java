/*
 * Holds analytics string constants nested by event and placement: the wallpaper carousel event
 * name and the label of its local placement, with private constructors at every level.
 */
package tracking;

/**
 * Analytics names of the wallpaper carousel events.
 */
public final class AnalyticsNames {

    private AnalyticsNames() {
    }

    public static final class WallpaperCarousel {
        public static final String EVENT = "wallpaper_carousel";

        private WallpaperCarousel() {
        }

        public static final class LocalPlacement {
            public static final String LABEL = "local";

            private LocalPlacement() {
            }
        }
    }
}

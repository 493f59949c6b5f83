/*
 * Holds the theme-of-the-day event name and its label as nested constants; both strings are equal,
 * and private constructors keep every level from being instantiated.
 */
package tracking;

/**
 * Analytics names of the theme-of-the-day events.
 */
public final class ThemeTracking {

    private ThemeTracking() {
    }

    public static final class Event {
        public static final String NAME = "theme_of_day";

        private Event() {
        }

        public static final class Label {
            public static final String VALUE = "theme_of_day";

            private Label() {
            }
        }
    }
}

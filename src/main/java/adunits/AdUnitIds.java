package adunits;

/**
 * Ad unit ids that are needed before any context exists.
 */
public class AdUnitIds {

    public static class Interstitial {
        // index 0 = ad network type, index 1 = ad unit id, index 2 = load state ("" before the
        // first load, then "waiting", "ok", "nofill" or "used")
        public static final String[][] IDS = {
                {"fb", "placeholder-fb-interstitial-1", ""},
                {"fb", "placeholder-fb-interstitial-2", ""},
                {"fb", "placeholder-fb-interstitial-3", ""},
                {"fb", "placeholder-fb-interstitial-4", ""},
                {"fb", "placeholder-fb-interstitial-5", ""},
                {"fb", "placeholder-fb-interstitial-6", ""},
        };
    }
}

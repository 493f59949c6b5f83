/*
 * Plain holder for the configuration filled in by ConfigManager.get, with helpers to test
 * emptiness and to pick the first valid recommended app.
 */
package com.privolor.keyboard.data;

import android.util.Log;

import java.util.Arrays;

public class ConfigResponse {

    private static final String TAG = "ConfigResponse";

    public String gift_wallpaper_shortname;
    public String[] categs;
    public String cdn;
    public PremiumApp premium_app;
    public NotificationApp[] recommended;
    public NotificationApp[] livewallpapers;

    /**
     * Only categs, premium_app and recommended count, so a response holding just cdn or
     * livewallpapers still reports empty.
     */
    public boolean isEmpty(){
         return categs == null && premium_app == null && recommended == null;
    }

    public String toString(){
        String s = "";
        // Example: premium shortname x with categs a and b gives "premium_app : x [a, b]"; without
        // categs the default Object string follows instead.
        s += "premium_app : " + (premium_app == null ? "no_premium_app" : premium_app.shortname);

        if (categs != null) {
            s += " " + Arrays.asList(categs).toString();
        } else {
            s += " " + super.toString();
        }

        return s;
    }


    public boolean hasRecommendedApp(){
        return getFirstRecommendedApp().isValid();
    }

    public NotificationApp getFirstRecommendedApp() {

        // When no entry is valid, this fresh NotificationApp is returned instead of null, so
        // hasRecommendedApp depends on how isValid treats an empty instance.
        NotificationApp ret = new NotificationApp();
        if (recommended == null || recommended.length == 0) {
            Log.d(TAG, "getFirstRecommendedApp() no recommended apps, returning empty");
            return ret;
        }

        for (NotificationApp app: recommended){
            if (app.isValid()){
                ret = app;
                break;
            }
        }
        return ret;
    }

    public static class PremiumApp {
        public String shortname;
        public String preview;

        public boolean hasData(){
            return shortname != null && preview != null;
        }
    }


}

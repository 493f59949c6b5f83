/*
 * Parses JSON arrays of theme descriptions into AppAttrib lists and keeps them in a process-wide
 * singleton. Data enters through callbackFxn, which is fed by a cache read, or through a direct
 * call to generateList with a parsed array and a Source. generateList stores the list in the field
 * matching that Source, merges each named entry into themeMap, and posts ThemeDataRefreshEvent on
 * the global bus. getThemeAllSources looks up a theme by shortname, first in themeMap and then in
 * the list for the given tab. getWithGson is a separate parse that leaves the stored state alone.
 */
package com.privolor.keyboard.WebReadPack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.logging.Logger;
import com.privolor.keyboard.theme.LocalThemeInfo;
import app.util.GlobalEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

//
//  Read in a JSON array and parse it
//

public final class ReadTopNewJson implements Callback {

    /**
     * Created lazily by GetInstance, and the static lookups read state through it.
     */
    private static ReadTopNewJson _instance = null;

    private static final String EVENT_INTERNAL_CALLBACK_STRING = "EVENT_INTERNAL_CALLBACK_STRING";

    /**
     * A single theme entry. generate fills fields from JSON keys of the same name, and Gson fills
     * them by reflection in getWithGson. Fields that generate does not set, such as badgeVisible,
     * rtspUrl, position, categoryTop and selectedForCategory, keep their defaults.
     */
    public static class AppAttrib {

        public boolean badgeVisible;
        public boolean downloadNowButton;
        public String shortname = "";
        public String cover = "";
        public String preview = "";
        public String title;
        public List<String> screens = new ArrayList<>();
        public String categ;
        public float rating;
        public float popularity;
        public String rtspUrl;
        public Source source;
        public int position;
        public String categoryTop;
        public String selectedForCategory;

        public String paired_livewallpaper;
        public String video_url;

        // dont seialize localThemeInfo
        public transient LocalThemeInfo localTheme;

        @Override
        public String toString() {
            String result = "{ " + shortname;
            result += " " + categ;
            result += " catTop " + categoryTop;
            result += " selectedCat " + selectedForCategory;
            result += " }";
            return result;
        }
    }

    public List<AppAttrib> topTheme;
    public List<AppAttrib> newTheme;

    /**
     * Keyed by shortname. Entries from every Source accumulate here, and a later list overwrites
     * an earlier entry with the same shortname.
     */
    public HashMap<String,AppAttrib> themeMap;

    public List<AppAttrib> deepLinkTheme;

    // posted when theme data is updated
    public class ThemeDataRefreshEvent {
    }

    public static ReadTopNewJson GetInstance() {
        if (_instance == null) {
            _instance = new ReadTopNewJson();
        }
        return _instance;
    }

    // called back from the Json reader EVENT_DELAY_NAME
    @Override
    public void callbackFxn(String event, Object... args) {
        // Accepts either the cache's delayed-read event or the internal event name. Any other
        // event, a non-string payload or an empty string is ignored.
        if (event.equals(CacheMemDiskNet.EVENT_DELAYED_READ) || event.equals(EVENT_INTERNAL_CALLBACK_STRING)) {
            if (args.length > 0 && args[0] instanceof String) {
                String json = (String) args[0];

                if (json != null && json.length() > 0) {
                    // create an array object object from this string

                    try {
                        JSONParser parser = new JSONParser();
                        JSONArray array = (JSONArray) parser.parse(json);

                        // Data arriving through the callback has no known Source, so INVALID is
                        // passed and generateList stores the list in deepLinkTheme.
                        generateList(array, Source.INVALID);
                    } catch (Exception e) {
                        // Parse errors, and a top-level value that is not an array, are logged
                        // here and leave the stored state unchanged.
                        Logger.log(e);
                    }
                }
            }
        }
    }

    public enum Source {NEW, TOP, DEEPLINK, INVALID }

    /**
     * Builds a fresh list without touching instance state. A missing key gives a null string. A
     * non-string value in a plain string field throws ClassCastException, which propagates to the
     * caller.
     */
    static public List<AppAttrib> generate(JSONArray array, Source source) {
        List<AppAttrib> result = new ArrayList<>();

        Iterator<JSONObject> iter = array.iterator();
        while (iter.hasNext()) {
            AppAttrib attrib = new AppAttrib();

            JSONObject obj = iter.next();
            attrib.shortname = (String) obj.get("shortname");
            attrib.cover = (String) obj.get("cover");
            attrib.preview = (String) obj.get("preview");
            attrib.title = (String) obj.get("title");

            JSONArray screens = (JSONArray) obj.get("screens");
            if (screens != null) {
                Iterator<String> iterator = screens.iterator();
                attrib.screens = new ArrayList<>(screens.size());
                while (iterator.hasNext()) {
                    attrib.screens.add(iterator.next());
                }
            }

            attrib.categ = (String) obj.get("categ");
            try {
                // The rating arrives as a string, so "4.2" gives 4.2f. A missing or non-numeric
                // value makes Float.valueOf throw, and the rating falls back to 4.5.
                attrib.rating = Float.valueOf((String) obj.get("rating"));
            } catch (Exception e) {
                Logger.log(e);
                attrib.rating = (float) 4.5;

                e.printStackTrace();
            }

            try {
                // Popularity uses the same fallback, with a default of 1.0.
                attrib.popularity = Float.valueOf((String) obj.get("popularity"));
            } catch (Exception e) {
                Logger.log(e);
                attrib.popularity = (float) 1.0;
                e.printStackTrace();
            }

            attrib.source = source;

            attrib.paired_livewallpaper = (String) obj.get("paired_livewallpaper");

            if (obj.containsKey("video_url")) {
                attrib.video_url = (String) obj.get("video_url");
            }

            result.add(attrib);
        }

        return result;
    }


    // might return null if error
    public List<AppAttrib> generateList(JSONArray array, Source source) {
        List<AppAttrib> result = null;

        try {
            result = generate(array, source);

            // themeMap is created on first use and never reset, so it grows across calls.
            if (themeMap == null) {
                themeMap = new HashMap<>();
            }
            generateMap(themeMap, result);

            // Any Source other than TOP or NEW, including DEEPLINK and INVALID, lands in
            // deepLinkTheme.
            if (source.equals(Source.TOP)) {
                topTheme = result;
            } else if (source.equals(Source.NEW)) {
                newTheme = result;
            } else {
                deepLinkTheme = result;
            }

            // The event is posted only after the list and map are updated. If generate throws,
            // nothing is stored or posted and null is returned.
            GlobalEventBus.getBus().post(new ThemeDataRefreshEvent());
        } catch (Exception ex) {
            Logger.log(ex);
        }
        
        return result;
    }

    private void generateMap(HashMap<String,AppAttrib> themeMap, List<AppAttrib> result) {
        for (AppAttrib attrib : result) {
            if (attrib != null && attrib.shortname != null) {
                themeMap.put(attrib.shortname, attrib);
            }
        }
    }


    /**
     * currentTab 1 falls back to topTheme and 0 falls back to newTheme, while other values consult
     * only themeMap. The method returns null until some list has been loaded.
     */
    public static AppAttrib getThemeAllSources(int currentTab, String shortname) {
        AppAttrib attrib = null;

        if (ReadTopNewJson.GetInstance().themeMap == null) {
            return null;
        }

        attrib =  ReadTopNewJson.GetInstance().themeMap.get(shortname);
        if (attrib != null) {
            return attrib;
        } else {
            Logger.log(new RuntimeException("did not find theme " +shortname + " in themeMap for tab " + currentTab));
        }

        if (currentTab == 1) {
            if (ReadTopNewJson.GetInstance().topTheme != null) {
                for (AppAttrib att : ReadTopNewJson.GetInstance().topTheme) {
                    if (att.shortname != null && att.shortname.equals(shortname)) {
                        return att;
                    }
                }
            } else {
                Logger.log(new RuntimeException("topTheme " + shortname + " is null for tab " + currentTab));
            }
        } else if (currentTab == 0) {
            if (ReadTopNewJson.GetInstance().newTheme != null) {
                for (AppAttrib att : ReadTopNewJson.GetInstance().newTheme) {
                    if (att.shortname != null && att.shortname.equals(shortname)) {
                        return att;
                    }
                }
            } else {
                Logger.log(new RuntimeException("newTheme " + shortname + " is null for tab " + currentTab));
            }
        }

        Logger.log(new RuntimeException("theme " + shortname + " not found for tab " + currentTab));

        // At this point attrib is still null from the map lookup, so null is returned.
        return attrib;
    }

    /**
     * Maps JSON keys to fields by name and skips the transient localTheme. It sets no Source,
     * updates no map, and returns null when Gson throws on malformed JSON.
     */
    public static List<AppAttrib> getWithGson(String json) {
        Gson gson = new GsonBuilder().create();
        List<AppAttrib> item = null;

        // The anonymous subclass keeps the generic type ArrayList<AppAttrib> available to Gson at
        // runtime.
        TypeToken<ArrayList<AppAttrib>> token = new TypeToken<ArrayList<AppAttrib>>() {
        };

        try {
            item = gson.fromJson(json, token.getType());
        } catch (Exception ex) {
        }


        return item;
    }

}

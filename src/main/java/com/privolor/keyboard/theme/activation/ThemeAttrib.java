/*
 * Gson-mapped theme entry as listed in ConfigResponse, with a helper that parses a JSON array of
 * entries and a short string form for logging.
 */
package com.privolor.keyboard.theme.activation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ThemeAttrib {
    /**
     * Shared default instance holding the field defaults below.
     */
    public static final ThemeAttrib EMPTY = new ThemeAttrib();


    public boolean isAd = false;

    /**
     * Gson builds entries through the no-argument constructor, so keys missing from the JSON keep
     * these defaults.
     */
    public String shortname = "";

    public String cover = "";
    public String preview = "";

    public List<String> screens = new ArrayList<>();
    public float popularity;
    public float rating;
    public String icon;
    public String video_url;
    public String rtspUrl;
    public int position;
    public String title;
    public String categ;
    public String categoryTop;
    public boolean badgeVisible;
    public String selectedForCategory;

    public static List<ThemeAttrib> getWithGson(String jsonArray) {
        Gson gson = new GsonBuilder().create();
        List<ThemeAttrib> items = new ArrayList<>();
        try {
            items = gson.fromJson(jsonArray, new TypeToken<ArrayList<ThemeAttrib>>(){
            }.getType());
        } catch (Exception e) {
            // Malformed JSON gives null rather than an empty list.
            return null;
        }
        return items;
    }

    @Override
    public String toString() {
        // For example, shortname "neon" with no categories prints "{ neon null catTop null
        // selectedCat null }".
        String txt = "{ " + shortname;

        txt += " " + categ;

        txt += " catTop " +  categoryTop;
        txt += " selectedCat " +  selectedForCategory;

        txt += " }";
        return txt;
    }
}

package com.privolor.data;

import com.privolor.WebReadPack.ReadTopNewJson.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * AppAttrib
 *
 * One item of the catalogue (a keyboard theme or a wallpaper), read from the catalogue JSON by
 * ReadTopNewJson and by Gson (config, similar themes). The field names are the JSON keys.
 * Serializable, so screens can pass one in fragment arguments.
 */
public class AppAttrib implements Serializable {

    /**
     * Stands for "no item"; callers compare against this instance.
     */
    public static final AppAttrib EMPTY = new AppAttrib();

    public boolean badgeVisible;
    public boolean downloadNowButton;
    public String shortname = "";
    public String packageName;
    public String cover = "";
    public String preview = "";
    public String preview_thumb;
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
    public String paired_keyboard;
    public String paired_keyboard_video;
    public String video_url;
    public String preview_video;
    public String preview_por;
    public String icon;
    public int price;
    public String id;
    public String resource;
    public String resource_img;
    public String lw_type;
    public String url;

    /**
     * The wallpaper paired with this keyboard; may be null.
     */
    public AppAttrib wallpaper;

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

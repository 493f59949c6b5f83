/*
 * Config response mapped from JSON with Gson and cached as a JSON string in the default shared
 * preferences under PREF_KEY_RESPONSE. save writes only non-empty responses. load parses the
 * cached string through fromJsonString, so when nothing is cached it yields an empty instance
 * rather than null.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class ConfigResponse {
    public static final String PREF_KEY_RESPONSE = "config_response";

    public String cdn;
    public String premium_app_name;
    public String live_wallpaper;
    public PairedLw pairedLW;
    public String split_setwp_v2;

    public String icon;

    public List<ThemeAttrib> recommended;
    public List<ThemeAttrib> you_may_like;
    public List<ThemeAttrib> livewallpapers;

    public static ConfigResponse fromJsonString(String res) {
        Gson gson = new GsonBuilder().create();

        // Kept when parsing throws; the null check below covers input that Gson maps to null.
        ConfigResponse data = new ConfigResponse();

        try {
            data = gson.fromJson(res, ConfigResponse.class);

            if (data == null) {
                data = new ConfigResponse();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().create();
        String res = "";

        try {
            res = gson.toJson(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public boolean hasRecommended() {
        return recommended != null;
    }

    public List<ThemeAttrib> getRecommended() {
        return recommended;
    }

    public List<ThemeAttrib> getYouMayLike() {
        return you_may_like;
    }

    public boolean hasPremiumApp() {
        return premium_app_name != null;
    }

    public boolean hasCdn() {
        return cdn != null;
    }

    public boolean hasSplitSetwp() {
        return split_setwp_v2 != null;
    }

    public boolean hasPairedLW() {
        return false;
    }

    public boolean hasLiveWallpaper() {
        return live_wallpaper != null;
    }

    /**
     * Only premium_app_name, cdn and recommended count; a response carrying just you_may_like or
     * livewallpapers is treated as empty and never saved.
     */
    public boolean isEmpty(){
        return !hasPremiumApp() && !hasCdn() && !hasRecommended();
    }

    public void save(Context context) {
        // Skipping empty responses keeps a response with no usable data from overwriting the one
        // already cached.
        if(isEmpty()){
            // if empty do not store
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after already sees the new value.
        pref.edit().putString(PREF_KEY_RESPONSE, toJsonString()).apply();
    }

    public static ConfigResponse load(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing saved, the default value is parsed and an empty ConfigResponse comes back.
        String cashedConfigResponse =  pref.getString(PREF_KEY_RESPONSE, "");
        return fromJsonString(cashedConfigResponse);
    }

    public static class PairedLw {
    }
}

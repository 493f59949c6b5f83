/*
 * Stores a list of ad providers with their chance values in private SharedPreferences as one JSON
 * string. The array is wrapped in AdRatioHolder, so Gson writes an object with a ratios field.
 * save writes it with apply and getSaved reads it back.
 */
package com.privolor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AdRatio {

    public String provider;
    /**
     * chance is a boxed Integer, so it stays null when the JSON omits it.
     */
    public Integer chance;

    public static class AdRatioHolder {
        public AdRatioHolder(AdRatio[] r) {
            ratios = r;
        }

        AdRatio[] ratios;
    }

    public static AdRatio[] getSaved(Context context) {

        // When nothing is saved or the JSON can't be read, this empty array is returned. JSON that
        // parses but has no ratios field gives null instead.
        AdRatio[] result = new AdRatio[0];

        SharedPreferences prefs = context.getSharedPreferences(PREF_AD_RATIOS, Context.MODE_PRIVATE);

        String savedJson = prefs.getString(KEY_AD_RATIOS, "");
        if (savedJson.isEmpty()) {
            return result;
        }

        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(savedJson, AdRatioHolder.class).ratios;
        } catch (Exception e) {
        }

        return result;
    }

    public static void save(AdRatio[] ratios, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_AD_RATIOS, Context.MODE_PRIVATE);

        try {
            Gson gson = new GsonBuilder().create();
            String ratiosJson = gson.toJson(new AdRatioHolder(ratios));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getSaved right after sees the new value.
            prefs.edit().putString(KEY_AD_RATIOS, ratiosJson).apply();
        } catch (Exception e) {
        }
    }

    private static final String PREF_AD_RATIOS = "ad_ratios";
    private static final String KEY_AD_RATIOS = "ad_ratios";
}

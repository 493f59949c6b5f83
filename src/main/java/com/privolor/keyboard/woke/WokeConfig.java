/*
 * Parses effect JSON with Gson into start, press and idle animation sections. It copies them onto
 * this instance along with the effect name. After parsing, each section that is present is tagged
 * with the caller's package name and file flag. A separate string rewrite renames version 1 keys
 * to their version 2 names.
 */
package com.privolor.keyboard.woke;

import com.google.gson.Gson;
import com.privolor.keyboard.woke.startanimation.StartAnim;

import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class WokeConfig implements JsonLoader {
    private static final String VERSION = "version";
    private static final int CURRENT_VERSION = 2;

    @SerializedName("effect_name") public String effectName;
    public StartAnim start;
    public KeyAnimGroup press;
    public KeyAnimGroup idle;

    @Override
    public void loadFromJson(String json, String packageName, boolean fromFile) {
        Gson gson = new Gson();
        // Parsing goes into a fresh object, so a section absent from the JSON replaces the old one
        // with null.
        WokeConfig config = gson.fromJson(json, WokeConfig.class);
        StartAnim start = config.start;
        if (start != null) {
            start.bgSequence.fixNames();
        }
        if (start != null) {
            start.packageName = packageName;
        }
        KeyAnimGroup press = config.press;
        if (press != null) {
            press.packageName = packageName;
        }
        KeyAnimGroup idle = config.idle;
        if (idle != null) {
            idle.packageName = packageName;
        }
        if (start != null) {
            start.fromFile = fromFile;
        }
        if (press != null) {
            press.fromFile = fromFile;
        }
        if (idle != null) {
            idle.fromFile = fromFile;
        }

        this.start = start;
        this.press = press;
        this.idle = idle;
        this.effectName = config.effectName;
    }

    private String migrateJSONToLatestVersion(String config) {
        try {
            JSONObject json = new JSONObject(config);
            // optInt yields 0 for a missing version key, and that is treated as version 1.
            int version = json.optInt(VERSION);
            if (version == 0) {
                version = 1;
            }

            if (version == 1) {
                config = migrateJSONFromVersion1To2(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    private String migrateJSONFromVersion1To2(String config) {
        // Order matters: existing "translation" becomes "generic" first, so the later
        // offsets-to-translation rename is not caught by that step. replaceAll matches substrings,
        // so "offset_noise" survives the offsets step and then becomes "translation_noise".
        return config.replaceAll("translation", "generic")
                     .replaceAll("offsets", "translation")
                     .replaceAll("offset_noise", "translation_noise")
                     .replaceAll("scale", "scaling")
                     .replaceAll("alpha", "opacity");
    }
}

/*
 * Theme configuration mapped from JSON with Gson, with presence checks on its fields and
 * serialization back to JSON. Parsing never returns null, so callers can use the has methods at
 * once.
 */
package com.privolor.keyboard.theme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.privolor.data.AppAttrib;

import app.util.StringUtils;

public class ThemeConfig {

    public AppAttrib application;
    public AppAttrib application_callscreen;

    public AppAttrib pairedWallpaper;
    public AppAttrib pairedCallscreen;

    public String defaultIconHome;

    /**
     * Maps the dotted JSON key "uri.help" onto this field, since a Java name cannot contain a dot.
     */
    @SerializedName("uri.help")
    public String uriHelp;

    public String cdn;
    public String res_cdn;

    public static ThemeConfig fromJsonString(String res) {
        Gson gson = new GsonBuilder().create();

        // Built before the try so that a parse exception still returns an empty instance; the null
        // check below covers input that Gson maps to null.
        ThemeConfig data = new ThemeConfig();

        try {
            data = gson.fromJson(res, ThemeConfig.class);

            if (data == null) {
                data = new ThemeConfig();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean hasPremiumApp() {
        return application != null;
    }

    public boolean hasCdn() {
        return cdn != null;
    }

    public boolean hasPairedWallpaper() {
        return pairedWallpaper != null && StringUtils.isNotEmpty(pairedWallpaper.shortname);
    }

    public boolean hasPairedCallscreen() {
        return pairedCallscreen != null && StringUtils.isNotEmpty(pairedCallscreen.shortname);
    }

    /**
     * Only application and cdn count, so a config holding only paired entries or a help URI still
     * reports empty.
     */
    public boolean isEmpty() {
        return !hasPremiumApp() && !hasCdn();
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().create();
        // Returned unchanged when serialization throws.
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


}

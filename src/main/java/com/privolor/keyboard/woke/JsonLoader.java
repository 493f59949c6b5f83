package com.privolor.keyboard.woke;

public interface JsonLoader {

    /**
     * Receives JSON text with the theme's package name; fromFile is passed through as given.
     */
    void loadFromJson(String json, String packageName, boolean fromFile);

}

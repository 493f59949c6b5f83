package com.privolor.keyboard.woke;

public interface JsonLoader {

    /**
     * Receives JSON text with a token; keepTheme is passed through as given.
     */
    void loadFromJson(String token, String jsonCharacters, boolean keepTheme);

}

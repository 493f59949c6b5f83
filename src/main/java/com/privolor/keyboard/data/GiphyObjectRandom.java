/*
 * Gson target for one random-endpoint "data" object, matched by field name.
 */
package com.privolor.keyboard.data;

public class GiphyObjectRandom {
    String image_mp4_url;
    String image_original_url;
    String image_url;
}

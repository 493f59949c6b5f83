/*
 * Gson target for one item's "images" object: each field name matches a rendition key, so Gson
 * fills it from that key and leaves it null when the key is absent. GiphyManager reads
 * fixed_height_downsampled.url and fixed_height.mp4.
 */
package com.privolor.keyboard.data;

public class GiphyObjectTrending {
    fixed_height  fixed_height;
    fixed_height_still fixed_height_still;
    original original;
    looping looping;
    original_still original_still;
    fixed_width fixed_width;
    fixed_width_still fixed_width_still;
    fixed_height_small fixed_height_small;
    fixed_height_small_still fixed_height_small_still;
    downsized downsized;
    downsized_large downsized_large;
    downsized_medium downsized_medium;
    downsized_still downsized_still;
    fixed_height_downsampled fixed_height_downsampled;
    fixed_width_small fixed_width_small;
    fixed_width_small_still fixed_width_small_still;
    fixed_width_downsampled fixed_width_downsampled;


}

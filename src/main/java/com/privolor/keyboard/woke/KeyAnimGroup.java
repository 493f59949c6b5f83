/*
 * Pairs the parsed key background and foreground tracks with the source package and file flag that
 * WokeConfig fills in.
 */
package com.privolor.keyboard.woke;

import com.google.gson.annotations.SerializedName;

public class KeyAnimGroup {
    @SerializedName("key_bgs") public KeyAnim[] keyBgs;
    @SerializedName("key_fgs") public KeyAnim[] keyFgs;
    public String packageName;
    public boolean fromFile;
}

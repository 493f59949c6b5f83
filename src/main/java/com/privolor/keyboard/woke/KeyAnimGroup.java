package com.privolor.keyboard.woke;

import serialization.JsonKey;

/**
 * WokeConfig.loadFromJson overwrites packageName and fromFile after parsing.
 */
public class KeyAnimGroup {
    @JsonKey("key_bgs") public KeyAnim[] keyBgs;
    @JsonKey("key_fgs") public KeyAnim[] keyFgs;
    public String packageName;
    public boolean fromFile;
}

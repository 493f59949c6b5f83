package com.privolor.keyboard.woke;

import serialization.JsonKey;

/**
 * One key animation track from effect JSON. JsonKey maps the snake_case names for the two noise
 * fields.
 */
public class KeyAnim {
    public static class Point {
        public float x;
        public float y;
    }

    public String target;
    public String type;
    public float[] interval;
    public float[] rotation;
    @JsonKey("translation_noise") public Point translationNoise;
    @JsonKey("interval_noise") public float intervalNoise;
    public Point[] translation;
    public Point[] scaling;
    public float[] opacity;
}

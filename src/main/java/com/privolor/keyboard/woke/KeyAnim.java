package com.privolor.keyboard.woke;

import com.google.gson.annotations.SerializedName;

/**
 * One key animation track from effect JSON. SerializedName maps the snake_case names for the two noise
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
    @SerializedName("translation_noise") public Point translationNoise;
    @SerializedName("interval_noise") public float intervalNoise;
    public Point[] translation;
    public Point[] scaling;
    public float[] opacity;
}

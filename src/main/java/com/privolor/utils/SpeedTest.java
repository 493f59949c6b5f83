package com.privolor.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Measures how fast the keyboard background draws.
 */
public class SpeedTest {

    public static class Speed {

        public static final String KEY_BACKGROUND_DRAW_MS = "speed_test_background_draw_ms";

        private static final int SIZE = 256;

        /**
         * Draws the background once into a small bitmap and keeps the time it took, in
         * milliseconds, in the preferences.
         */
        public static void measure(Drawable background, SharedPreferences preferences) {
            if (background == null || preferences == null) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            background.setBounds(0, 0, SIZE, SIZE);
            long start = SystemClock.elapsedRealtime();
            background.draw(canvas);
            long elapsed = SystemClock.elapsedRealtime() - start;
            bitmap.recycle();
            preferences.edit().putLong(KEY_BACKGROUND_DRAW_MS, elapsed).apply();
        }
    }
}

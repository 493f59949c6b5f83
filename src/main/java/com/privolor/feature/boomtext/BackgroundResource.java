/*
 * Holds one selectable background: image and thumbnail sources, a type tag, or an in-memory
 * bitmap.
 */
package com.privolor.feature.boomtext;

import android.graphics.Bitmap;

public class BackgroundResource {
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_IMAGE = "png";
    public static final String TYPE_BITMAP = "bitmap";
    String image;
    String type;
    String thumb;
    Bitmap bitmap;
}

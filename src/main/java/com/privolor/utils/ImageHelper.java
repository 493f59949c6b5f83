package com.privolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

import app.util.Callback2;
import config.ServerUrl;

/**
 * Loads the server's theme images ("images/" under the server base) as bitmaps.
 */
public class ImageHelper {

    public enum TargetApp {
        keyboard,
        livewallpaper
    }

    /**
     * Picasso keeps only weak references to its targets, so pending ones are held here.
     */
    private static final Set<Target> pendingTargets = new HashSet<>();

    public static String getBaseUrl(Context context, TargetApp targetApp) {
        return ServerUrl.getBaseUrl(context) + "images/";
    }

    /**
     * Delivers the bitmap of the named image on the main thread, or null if it can't be loaded.
     */
    public static void loadBitmapAsync(Context context, String image, final Callback2<Bitmap> callback) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                callback.onResult(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                pendingTargets.remove(this);
                callback.onResult(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        pendingTargets.add(target);
        Picasso.get().load(getBaseUrl(context, TargetApp.keyboard) + image).into(target);
    }

    /**
     * Loads the named image at once; null when it can't be loaded here (Picasso refuses
     * synchronous loads on the main thread).
     */
    public static Bitmap getBitmap(Context context, String image) {
        try {
            return Picasso.get().load(getBaseUrl(context, TargetApp.keyboard) + image).get();
        } catch (Exception e) {
            return null;
        }
    }
}

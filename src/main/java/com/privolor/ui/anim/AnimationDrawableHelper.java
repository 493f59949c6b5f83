/*
 * Loads numbered drawable frames named after an AnimationSpec into a looping AnimationDrawable,
 * and can do so on a background task before starting it in an ImageView. An AnimationSpec holds
 * the resource name prefix, the frame rate, the zero-padding width of frame numbers and optional
 * per-frame duration multipliers; BuiltInAnimations names the specs in use. loadFramesWithOptions
 * probes resource names until one is missing, recycles a previous drawable's bitmaps if given,
 * decodes each frame and sets its duration. It returns null when no frame loads or memory runs
 * out.
 */
package com.privolor.ui.anim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.logging.CrashLogger;

import app.util.AppUtils2;

public class AnimationDrawableHelper {

    public static class FrameDuration {
        int frame;
        int duration;
        public FrameDuration(int frame, int duration) {
            this.frame = frame;
            this.duration = duration;
        }
    }

    public static class AnimationSpec {
        String name;
        int fps;
        FrameDuration[] ranges;
        int digits;

        AnimationSpec(String name, int fps, int digits, FrameDuration... range) {
            this.name = name;
            this.fps = fps;
            this.ranges = range;
            this.digits = digits;
        }
        AnimationSpec(String name, int fps, FrameDuration... range) {
            this(name, fps, 0, range);
        }

        /**
         * Picks the black or the white activation animation depending on AppUtils2.isDisabled().
         */
        public static AnimationSpec getDefault() {
            return AppUtils2.isDisabled() ? BuiltInAnimations.BLACK.getSpec() : BuiltInAnimations.WHITE.getSpec();
        }

        public String getName() {
            return name;
        }

        /**
         * Returns a multiplier of the base frame time, not milliseconds. A range with frame -1
         * matches only the last frame, and frames with no range, or specs without ranges, get 1;
         * for WHITE with 30 frames, index 0 gives 7, index 29 gives 24 and the rest give 1.
         */
        public int getFrameDuration(int frameIndex, int numberOfFrames) {
            if(ranges == null)
                return 1;
            for(FrameDuration fd : ranges) {
                if(frameIndex == fd.frame || (frameIndex == numberOfFrames - 1 && fd.frame == -1))
                    return fd.duration;
            }
            return 1;
        }

        public int getFps() {
            return fps;
        }
    }

    public enum BuiltInAnimations {
        // The key name must match the frame resource names, which append '_' and the frame index (zero-padded to 'digits').
        // Frames without a matching resource are not added to the animation.
        BLACK(new AnimationSpec("activate_animation_black_frame", 24,
                new FrameDuration(0, 29)
        )),
        WHITE(new AnimationSpec("activate_animation_white_frame", 24,
                new FrameDuration(0, 7), // pause at beginning
                new FrameDuration(-1, 24) // '-1' means last frame. 1 second pause at end
        )),

        WAVES_LARGE(new AnimationSpec("activate_animation_wave_frame", 24)),

        RATING_5_STARS(new AnimationSpec("rating_animation", 24)),
        
        GIFT_BOX(new AnimationSpec("cado", 24, 4)), // requires 4 digits
        QUICK_TIP_1(new AnimationSpec("qt1", 24)),
        QUICK_TIP_2(new AnimationSpec("qt2", 24)),
        QUICK_TIP_3(new AnimationSpec("qt3", 24)),
        ;

        AnimationSpec spec;

        private BuiltInAnimations(AnimationSpec spec) {
            this.spec = spec;
        }

        public AnimationSpec getSpec() {
            return spec;
        }
    }

    public static AnimationDrawable loadFrames(AnimationDrawable animationDrawable, Context context, AnimationSpec spec) {
        return loadFramesWithOptions(animationDrawable, context, spec, false);
    }

    public static AnimationDrawable loadFramesWithOptions(AnimationDrawable animationDrawable, Context context, AnimationSpec spec, boolean applyDpiScaling) {
    	//	loads frames for an animation from the resources folder

    	Resources resources = context.getResources();

        //	Reads each frame resource id and saves them into frames[]
        boolean hasResource = true;
        int frameCount = 0;
        List<Integer> frames = new ArrayList<>();
        while (hasResource) {

            // Counting starts at 1, so the first name probed is prefix_1, and that frame becomes
            // index 0 in the animation.
            frameCount++;

            String fcStr = String.valueOf(frameCount);
            char[] fcArray = fcStr.toCharArray();
            // Pads to spec.digits: with 4 digits, frame 7 becomes "0007", giving cado_0007; with 0
            // digits nothing is added, giving names like qt1_12.
            int padding = spec.digits - fcArray.length;
            while(padding > 0) {
                padding--;
                fcStr = "0" + fcStr;
            }

            String resourceName = spec.getName() + "_" + fcStr;

            int idFrame = resources.getIdentifier(resourceName, "drawable", context.getPackageName());
            // Probing stops at the first missing number, so frames after a gap in the numbering
            // are never loaded.
            if (idFrame != 0)
                frames .add(idFrame);
	        else
            	hasResource = false;
        }
        // The cast truncates: at 24 fps each base frame lasts 41 ms rather than 41.67.
        int frameDurationInMilliseconds = (int) (1000f/spec.getFps());   //  1 second per 'fps' number of frames

        //	Builds the animation using the calculated or defined frame rate
        AnimationDrawable ad;

        // A previous drawable's bitmaps are recycled before new frames are decoded, so it must no
        // longer be shown once passed here, and its frames must be BitmapDrawables for the cast to
        // succeed.
        if (animationDrawable != null) {
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                BitmapDrawable frame = (BitmapDrawable) animationDrawable.getFrame(i);
                Bitmap frameBM = frame.getBitmap();
                frameBM.recycle();
            }
            System.gc();
        }
        ad = new AnimationDrawable();

        //	get DPI and data for sampling bitmaps to match the DPI
        int imageScalingFactor = 2;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Low, medium, TV and 280 dpi screens decode at full size; every other density samples at
        // 2, halving each dimension, though the factor only applies when applyDpiScaling is true.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_280:
                imageScalingFactor = 1;
                break;
        }

        try {
            for (int i = 0; i < frames.size(); i++) {

                // the Options object tells the system how to decode the bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // This first pass fills only the size fields of options without allocating pixel
                // memory.
                options.inJustDecodeBounds = true;
                options.inScaled = true;
                BitmapFactory.decodeResource(resources, frames.get(i), options);

                options.inSampleSize = imageScalingFactor;
                options.inJustDecodeBounds = false;

                Bitmap bm = applyDpiScaling ?
                        BitmapFactory.decodeResource(resources, frames.get(i), options) :
                        BitmapFactory.decodeResource(resources, frames.get(i));

                BitmapDrawable bmd = new BitmapDrawable(resources, bm);

                // For WHITE at 24 fps, the first frame lasts 41×7 = 287 ms, the last 41×24 = 984
                // ms, and every other frame 41 ms.
                int duration = frameDurationInMilliseconds * spec.getFrameDuration(i, frames.size());

                ad.addFrame(bmd, duration);
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory partway discards the partly built drawable and returns null,
            // which callers have to handle.
            CrashLogger.recordException(new RuntimeException(e));
            return null;
        }

        // The drawable loops by default; showAnimationAsync replaces this with its finishAfterOnce
        // setting.
        ad.setOneShot(false);

        // Finding no frame at all, for example under a misspelled prefix, also yields null.
        if (ad.getNumberOfFrames() == 0)
            return null;
        else
            return ad;
    }

    public static void showAnimation(ImageView imageView, AnimationDrawable animationDrawable, Context context, AnimationSpec spec) {
        showAnimationAsync(imageView, animationDrawable, context, spec, false);
    }

    public static void showAnimationAsync(final ImageView imageView, final AnimationDrawable animationDrawable, final Context context,
                                          final AnimationSpec spec, final boolean finishAfterOnce) {

        // Decoding runs off the main thread in doInBackground; onPostExecute then sets and starts
        // the drawable on the main thread, skipping a null result.
        new AsyncTask<Void, Void, AnimationDrawable>() {

            @Override
            protected void onPostExecute(AnimationDrawable animationDrawable) {
                if (animationDrawable != null) {
                    animationDrawable.setOneShot(finishAfterOnce);
                    imageView.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            }

            @Override
            protected AnimationDrawable doInBackground(Void... params) {
                // Passes null, so no earlier drawable is recycled, and loadFrames decodes without
                // DPI sampling.
                return loadFrames(null, context, spec);
            }
        }.execute();
    }
}

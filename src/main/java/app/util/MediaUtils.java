/*
 * Static helpers that share no state: bundleToString and bundlesEqual walk a Bundle's keys and
 * recurse into nested bundles, copyStream and save write to files and close their streams in
 * finally blocks, toBitmap renders a drawable onto a fresh ARGB_8888 canvas, and totalDuration and
 * bounce serve animations. intentToString and deleteRecursively only forward to IntentUtils and
 * FileUtils. I/O failures come back as values (an error string or false) instead of IOExceptions.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.BounceInterpolator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Helpers for bundles, files, bitmaps and animations.
 */
public class MediaUtils {

    /**
     * "{key=value, ...}" with nested bundles written the same way; "null" for no bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        // first suppresses the separator before the first entry, so two keys give "{a=1, b=2}"
        // with no leading comma.
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Object value = bundle.get(key);
            sb.append(key).append('=');
            // Nested bundles recurse so that their contents print, not Bundle's own toString;
            // every other value, null included, goes through String.valueOf, so a null value
            // prints as "null".
            sb.append(value instanceof Bundle ? bundleToString((Bundle) value) : String.valueOf(value));
        }
        return sb.append('}').toString();
    }

    /**
     * True when both are null, or both hold the same keys with equal values (nested bundles
     * compared the same way).
     */
    public static boolean bundlesEqual(Bundle one, Bundle two) {
        // With either side null, the result is equal only when both are: null against null is
        // true, and null against an empty bundle is false.
        if (one == null || two == null) {
            return one == two;
        }
        // Equal sizes plus every key of one being found in two means the key sets match, so keys
        // found only in two need no second pass.
        if (one.size() != two.size()) {
            return false;
        }
        Set<String> keys = one.keySet();
        for (String key : keys) {
            if (!two.containsKey(key)) {
                return false;
            }
            Object a = one.get(key);
            Object b = two.get(key);
            // The comparison recurses only when both values are bundles; a bundle against a
            // non-bundle falls through to equals.
            if (a instanceof Bundle && b instanceof Bundle) {
                if (!bundlesEqual((Bundle) a, (Bundle) b)) {
                    return false;
                }
            } else if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    public static String intentToString(Intent intent) {
        return IntentUtils.intentToString(intent);
    }

    /**
     * Copies the stream into the file, overwriting it, and closes the stream. Returns null on
     * success, otherwise what went wrong.
     */
    public static String copyStream(InputStream in, File out) {
        if (in == null) {
            return "no input stream";
        }
        OutputStream os = null;
        try {
            // Opening the file without append mode replaces any content it already had.
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream; only the count actually read is written, because a
            // fill may be shorter than 8192 bytes.
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
            return null;
        } catch (IOException e) {
            return e.toString();
        } finally {
            // The input stream is closed on every path, success or failure, so the caller hands
            // over ownership of in; close errors are ignored so they cannot replace the returned
            // result.
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean deleteRecursively(File file) {
        return FileUtils.deleteRecursively(file);
    }

    /**
     * Draws the drawable into a new bitmap of the given size (its own size when size is null).
     */
    public static Bitmap toBitmap(Drawable drawable, Pair<Integer, Integer> size) {
        if (drawable == null) {
            return null;
        }
        // A given size overrides the intrinsic one, so Pair(64, 64) draws a 24x24 drawable
        // stretched to 64x64; a drawable with no intrinsic size reports -1, which the check below
        // turns into null.
        int width = size != null ? size.first : drawable.getIntrinsicWidth();
        int height = size != null ? size.second : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable draws only inside its bounds, and it keeps these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean saveAsPng(Bitmap bitmap, File file) {
        // PNG is lossless and ignores the quality value; JPEG below uses 90 out of 100.
        return save(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveAsJpeg(Bitmap bitmap, File file) {
        return save(bitmap, file, Bitmap.CompressFormat.JPEG, 90);
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            // The result is compress's own result, false when encoding fails; a file that cannot
            // be opened also gives false through the catch.
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Sum of the frame durations, in milliseconds.
     */
    public static long totalDuration(AnimationDrawable animation) {
        long total = 0;
        // Frames are summed in order, e.g. three frames of 100, 100 and 200 ms give 400.
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            total += animation.getDuration(i);
        }
        return total;
    }

    /**
     * Drops the view in from a little above its place and lets it bounce to rest.
     */
    public static void bounce(View view) {
        // 48 dp turned into pixels, negative so the view starts above its place; at density 2.0
        // that is -96 px.
        float offset = -view.getResources().getDisplayMetrics().density * 48;
        // translationY runs from the offset to 0, so the view always comes to rest with no
        // translation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, offset, 0f);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(800);
        animator.start();
    }
}

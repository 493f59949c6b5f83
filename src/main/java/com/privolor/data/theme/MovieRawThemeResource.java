/*
 * Copies a theme's movie into a theme directory as anim.mp4. The movie comes either from a raw
 * resource of the theme's Resources via copy, or from the content uri that readUri stores in the
 * public uri field. copyMovieLocal needs that uri to be non-null. After writing the file,
 * copyMovieLocal takes a small frame, stretches it to 540x394 and paints a preview background over
 * it with overlay. It saves the result as preview_img.png and then saves a full-screen frame as
 * background.png.
 */
package com.privolor.data.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import app.logging.CrashLogger;

import app.util.Preconditions;
import app.util.MediaUtils;

public class MovieRawThemeResource extends BaseThemeResource {
    private static final String TAG = "MovieResource";

    public Uri uri;

    public MovieRawThemeResource(String resourceName) {
        super(resourceName);
    }

    /**
     * Returns a mutable ARGB_8888 copy of bmp1 with bmp2 painted over it using SRC_ATOP, after
     * bmp2 is stretched to bmp1's width and height. bmp2 therefore shows only where bmp1 already
     * has non-transparent pixels, and the copy keeps bmp1's alpha. bmp1 itself is not drawn on.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = bmp1.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap fitOverlay = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(fitOverlay, 0, 0, paint);
        return bmOverlay;
    }

    /**
     * Stretches to exactly 540 by 394 pixels whatever the input's aspect ratio, then recycles the
     * input, so the caller must not use the passed bitmap afterwards.
     */
    private Bitmap scaleMovieThumbnailToPreviewSize(Bitmap in) {
        Bitmap out = Bitmap.createScaledBitmap(in, 540, 394, true);
        in.recycle();
        return out;
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> originalResourceMap) {
        return false;
    }

    /**
     * Streams the raw resource named by the inherited resourceId into themeDirectory/anim.mp4 and
     * logs the elapsed milliseconds only when the copy succeeds.
     */
    public boolean copy(Resources themeResources, File themeDirectory) {
        long timeStart = System.currentTimeMillis();
        File movie = new File(themeDirectory, "anim.mp4");
        // a non-null result means the copy failed
        if (MediaUtils.copyStream(themeResources.openRawResource(resourceId), movie) == null) {
            long t = System.currentTimeMillis();
            Log.d(TAG, "finished copying movie in " + (t - timeStart) + "ms");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when uri is null, when opening, reading or writing the movie fails, or when no
     * thumbnail can be taken from the copied movie.
     */
    public boolean copyMovieLocal(File themeDirectory, Context context, Bitmap resizedOverlayPreviewBg) {
        if (uri == null) {
            return false;
        } else {
            Preconditions.checkArgument(uri != null, "Can't copy movie if uri is not SET ");
            String target = themeDirectory.getAbsolutePath() + "/anim.mp4";
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
                // Append is false, so an existing anim.mp4 is overwritten from its start.
                outputStream = new BufferedOutputStream(new FileOutputStream(target, false));
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed here whether the loop finished or threw. An error while
                // closing is only printed and does not change the result.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String movieFilePath = themeDirectory.getAbsolutePath() + "/anim.mp4";
            // The thumbnails are taken from the file just written.
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(movieFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bmThumbnail == null) {
                return false;
            }
            // bmThumbnail is recycled inside this call; only resizedThumbnail is used from here
            // on.
            Bitmap resizedThumbnail = scaleMovieThumbnailToPreviewSize(bmThumbnail);

            Bitmap resizedPreviewImg = overlay(resizedThumbnail, resizedOverlayPreviewBg);

            MediaUtils.saveAsJpeg(resizedPreviewImg, new File(themeDirectory.getAbsolutePath() + "/preview_img.png"));

            // A failure to make or save the full-screen frame is only recorded, so the method
            // still returns true once the preview image has been written.
            try {
                MediaUtils.saveAsJpeg(ThumbnailUtils.createVideoThumbnail(movieFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND),
                        new File(themeDirectory.getAbsolutePath() + "/background.png"));
            } catch (Exception e) {
                CrashLogger.recordException(e);

            }

            return true;
        }
    }

    @Override
    public String getResourceType() {
        return "raw";
    }

    /**
     * Builds an android.resource uri whose path is the decimal resource id, with the package name
     * as authority except for two listed packages that map to one fixed authority. An id of 0 sets
     * uri to null. If the lookup throws NotFoundException, uri keeps its previous value and that
     * value is returned.
     */
    public Uri readUri(Resources res, String packageName) {
        try {
            int movieId = readResourceId(res, packageName);
            uri = movieId == 0 ? null : new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(packageName.equals("wave.keyboard.green")
                            || packageName.equals("wave.keyboard.white") ? "com.privolor.keyboard" : packageName)
                    .path(Integer.toString(movieId))
                    .build();

            Log.d(TAG, "movieUri " + uri + " movieId " + movieId);

        } catch (Resources.NotFoundException e) {
        }
        return uri;
    }
}

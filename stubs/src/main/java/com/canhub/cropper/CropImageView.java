// Stand-in for the image cropper (com.canhub.cropper, android-image-cropper 4.x) CropImageView: shows an image
// loaded from a URI; the crop is the largest centred area of the set aspect ratio (the whole image when none is
// set). Holds the crop result class.
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public static class CropResult {
        private final Uri originalUri;
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri originalUri, Uri uriContent, Exception error) {
            this.originalUri = originalUri;
            this.uriContent = uriContent;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null && uriContent != null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    private int aspectRatioX;
    private int aspectRatioY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /** Loads the image off the main thread and shows it. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = decode(context, uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = loaded;
                        setImageBitmap(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the library, where the crop is the area under the frame the user moves and resizes,
     * this always takes the largest centred area; e.g. 1000x600 at 1:1 gives cropH 1000, over 600,
     * so a 600x600 crop from x 200.
     */
    public Bitmap getCroppedImage() {
        return bitmap == null ? null : centreCrop(bitmap, aspectRatioX, aspectRatioY);
    }

    static Bitmap decode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    static Bitmap centreCrop(Bitmap source, int ratioX, int ratioY) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (ratioX <= 0 || ratioY <= 0) return source;
        int cropW = w;
        int cropH = (int) ((long) w * ratioY / ratioX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * ratioX / ratioY);
        }
        return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
    }
}

/*
 * Draws a caption onto images or animated GIF frames and hands the result to
 * LatinIME.instance.commitContentUri. A GIF URL goes through downloadInBackground, downloadFile,
 * processGif and encodeGifWithText: the file is saved under the app files dir, decoded, and each
 * frame is scaled to 680x340, captioned and re-encoded into tmpr.gif, which is then shared through
 * a FileProvider URI. A still image, loaded by Glide in addTextToImage or passed to
 * addTextToBitmap, is captioned the same way and inserted into MediaStore. Both paths end in
 * shareUri, which also clears boomView's loading state.
 */
package com.privolor.feature.boomtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class BoomTextProcessor {
    private String logTag = "SendProcessing";
    private Context context;
    /**
     * Written only by encodeGifWithText, just before the GIF is shared.
     */
    private Uri contentUri;
    private String text = "";
    private BoomMainView boomView;

    BoomTextProcessor(Context ctx, BoomMainView boomView) {
        this.context = ctx;
        this.boomView = boomView;
    }


    /**
     * Returns a captioned mutable copy and leaves the input untouched; if anything throws, it
     * returns null instead.
     */
    private Bitmap drawTextOnBitmap(final Bitmap bitmap, final String text, Typeface font) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            int padding = 25;

            // getConfig can return null for some bitmaps, so ARGB_8888 is used to give copy a
            // valid config.
            Bitmap.Config conf = bitmap.getConfig();
            if (conf == null) {
                conf = Bitmap.Config.ARGB_8888;
            }
            // Canvas can only draw into a mutable bitmap, so the copy is requested with isMutable
            // true.
            Bitmap bmp = bitmap.copy(conf, true);

            Canvas canvas = new Canvas(bmp);

            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(font);
            textPaint.setColor(Color.parseColor("#CCFFFFFF"));
            // Text size is 32dp in pixels; for example, density 2.0 gives 64 px. The colour is
            // white with alpha 0xCC, so it is slightly see-through.
            textPaint.setTextSize((int) (32 * scale));


            // The wrap width leaves 25 px on each side; a 680 px bitmap wraps lines at 630 px,
            // with each line centred inside that width.
            StaticLayout textLayout = new StaticLayout(text, textPaint, canvas.getWidth() - padding * 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);


            canvas.save();
            Rect clipBounds = new Rect();
            canvas.getClipBounds(clipBounds);

            // center the text block vertically within the clip bounds
            float halfTextHeight = textLayout.getHeight() / 2f;
            // Example: clip height 340 gives centerY 170, and a layout 80 px tall gives a y offset
            // of 130; x is shifted by the padding to match the wrap width.
            canvas.translate(padding, clipBounds.centerY() - halfTextHeight);
            textLayout.draw(canvas);

            // Undoes the translation so that the canvas state is back where save left it.
            canvas.restore();

            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized on this instance because every call writes the same "hitext" file; the decode
     * and encode in processGif also run inside the lock. The name takes the URL's suffix from its
     * last '.', so ".../clip.gif" becomes "hitext.gif".
     */
    private synchronized void downloadFile(String strurl, String text) {
        String filename = "hitext";
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            filename += (strurl.substring(strurl.lastIndexOf('.'), strurl.length()));
            Log.d(logTag, "filename " + filename);
            URL url = new URL(strurl);
            in = new BufferedInputStream(url.openStream());
            File local = context.getFilesDir();
            if (!local.exists()) {
                local.mkdirs();
            }
            File f = new File(local, filename);
            // Deletes any earlier download so that nothing is left over from a longer file.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(f));
            byte data[] = new byte[1024];
            int count;
            // Copies the stream in 1 KB chunks until read returns -1.
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
            // processGif reads the file by path before the finally block closes this stream, so
            // buffered bytes must be flushed first.
            out.flush();
            // The decoder reads the file by its path, so the file's own URI is passed on.
            Uri fileUri = Uri.fromFile(f);
            Log.d(logTag, "contentUri  " + fileUri);
            processGif(fileUri, text);

        } catch (java.io.IOException e) {
            Log.d(logTag, "UNABLE TO WRITE FILE" + e.getMessage());
            // On this path the loading state is cleared here, because shareUri is never reached.
            boomView.setLoading(false);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Glide's get() blocks, so this method runs on the thread started by
     * addTextToImageInBackground; the image is requested at 680x340.
     */
    private void addTextToImage(Context context, String imgurl, String text) {

        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
            Bitmap bitmap = Glide.with(context).load(imgurl).asBitmap().into(680, 340).get();
            bitmap = drawTextOnBitmap(bitmap, text, tf);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage stores the bitmap in MediaStore and returns its content URI as a string,
            // which is parsed for sharing.
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
            Uri mediaUri = Uri.parse(path);
            shareUri(mediaUri);
        } catch (Exception e) {
            Log.e(logTag, "addTextToImage", e);
        }
    }

    /**
     * Output goes to tmpr.gif in the files dir, replacing any previous one; if file creation or
     * encoder init fails, the method returns without sharing.
     */
    private void encodeGifWithText(GifDecoder d, String text) {
        final GifEncoder encoder = new GifEncoder();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        File local = context.getFilesDir();
        File f = new File(local, "tmpr.gif");
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
            encoder.init(680, 340, f.getPath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        } catch (Exception e) {
            Log.d(logTag, "Error creating file");
            return;
        }

        for (int i = 0; i < d.frameNum(); ++i) {
            // Scaling without filtering forces every frame to the encoder's 680x340 size, whatever
            // the source aspect ratio.
            Bitmap bitmap = Bitmap.createScaledBitmap(d.frame(i), 680, 340, false);
            bitmap = drawTextOnBitmap(bitmap, text, tf);
            encoder.encodeFrame(bitmap, 0);
        }
        // Close finishes the file before it is exposed through the FileProvider.
        encoder.close();

        // FileProvider resolves this authority only if a provider is declared for it whose paths
        // cover the files dir.
        contentUri = FileProvider.getUriForFile(context, "com.privolor.keyboard.fileprovider", f);
        shareUri(contentUri);
    }

    /**
     * This is the final step of every successful path, and it relies on the static
     * LatinIME.instance being set.
     */
    private void shareUri(Uri contentUri) {
        boomView.setLoading(false);

        LatinIME.instance.commitContentUri(contentUri);
    }


    private void processGif(Uri uri, String text) {
        try {
            GifDecoder d = new GifDecoder();
            if (!d.load(uri.getPath())) {
                Log.w(logTag, "startProcessing - error loading gif");
                return;
            }
            encodeGifWithText(d, text);

        } catch (Exception e) {
            Log.e(logTag, "startProcessing", e);
        }
    }


    /**
     * Starts a new thread for each call; concurrent calls then queue on downloadFile's lock.
     */
    void downloadInBackground(final String strurl, final String text) {
        new Thread(() -> downloadFile(strurl, text)).start();
    }

    void addTextToImageInBackground(final String text, final String imgurl, final Context context) {
        new Thread(() -> addTextToImage(context, imgurl, text)).start();
    }

    /**
     * Runs entirely on the caller's thread, including the MediaStore insert.
     */
    void addTextToBitmap(final Bitmap bitmap, String text) {
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 680, 340, false);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        final Bitmap bitmapWithText = drawTextOnBitmap(scaledBitmap, text, tf);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapWithText.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmapWithText, "Title", null);
        Uri mediaUri = Uri.parse(path);
        shareUri(mediaUri);
    }


}

/*
 * Makes sure named bitmaps exist in BitmapStorage, working on the IntentService worker thread, and
 * can fire the daily notification trigger once they do. An intent carries either one name under
 * image_name (built by startDownload) or indexed names image_name_0 onward (built by
 * startDownloads), plus the do_notify flag; the single-name form is checked first. For each name,
 * saveImage skips work when the bitmap is already stored and otherwise loads and saves it. Its
 * boolean results decide whether the trigger is sent.
 */
package com.privolor.keyboard.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.privolor.keyboard.BitmapStorage;
import com.privolor.keyboard.util.Logger;
import com.privolor.keyboard.receiver.DailyNotificationReceiver;

public class ImageDownloaderService extends IntentService {

    public ImageDownloaderService() {
        super("ImageDownloaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            boolean doNotify = intent.getBooleanExtra("do_notify", false);

            Log.d("DNImageDlService", "onHandleIntent start doNotify " + doNotify);

            if (intent.hasExtra("image_name")) {
                boolean saved = saveImage(intent.getStringExtra("image_name"));
                Log.d("DNImageDlService", "onHandleIntent() image saved " + saved);

                if (saved && doNotify) {
                    DailyNotificationReceiver.sendServiceTrigger(getApplicationContext(), true);
                }
            } else if (intent.hasExtra("image_name_0")) {
                // Only indices 0 to 3 are read. A missing index yields a null name, which
                // saveImage counts as success, so two names give 2 + 2 = 4 and can still notify;
                // names at index 4 and above are never read.
                int downloaded = saveImage(intent.getStringExtra("image_name_0")) ? 1 : 0;
                downloaded += saveImage(intent.getStringExtra("image_name_1")) ? 1 : 0;
                downloaded += saveImage(intent.getStringExtra("image_name_2")) ? 1 : 0;
                downloaded += saveImage(intent.getStringExtra("image_name_3")) ? 1 : 0;

                Log.d("DNImageDlService", "onHandleIntent() images downloaded " + downloaded);
                if (downloaded == 4 && doNotify) {
                    DailyNotificationReceiver.sendServiceTrigger(getApplicationContext(), true);
                }
            }
        }
    }

    /**
     * Returns false only when the bitmap is not yet stored and load returns null; a null or empty
     * name, or an already stored image, returns true.
     */
    public boolean saveImage(String name) {

        boolean ok = true;
        if (name != null && !name.isEmpty()) {
            if (!BitmapStorage.exists(getApplicationContext(), name)) {
                Bitmap bitmap = BitmapStorage.load(getApplicationContext(), name);
                if (bitmap == null) {
                    ok = false;
                    Logger.log("DNImageDlService", "could not load bitmap " + name);
                } else {
                    BitmapStorage.save(getApplicationContext(), bitmap, name);
                    Log.d("DNImageDlService", "image saved " + name);
                }
            } else {
                Log.d("DNImageDlService", "image already exists " + name + " ");
            }
        }
        return ok;
    }

    public static void startDownload(Context context, String imageName, boolean doNotify) {
        Intent service = new Intent(context, ImageDownloaderService.class);
        service.putExtra("image_name", imageName);
        service.putExtra("do_notify", doNotify);
        context.startService(service);
    }

    /**
     * With zero names no image_name_0 extra is written, so onHandleIntent takes neither branch and
     * does nothing.
     */
    public static void startDownloads(Context context, boolean doNotify, String... imageNames) {
        Intent service = new Intent(context, ImageDownloaderService.class);
        for (int i = 0; i < imageNames.length; i++) {
            service.putExtra("image_name_" + i, imageNames[i]);
        }
        service.putExtra("do_notify", doNotify);
        context.startService(service);
    }
}

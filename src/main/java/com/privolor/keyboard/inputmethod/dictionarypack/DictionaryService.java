package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.Context;

import com.privolor.keyboard.R;

/**
 * Update checks of the dictionary pack.
 */
public class DictionaryService {

    /**
     * Checks, off the calling thread, whether the dictionary pack (the provider of
     * R.string.authority) can give a fresh dictionary list, and tells the DictionaryPackManager
     * listeners: downloadedMetadata with the result, then updateCycleCompleted.
     */
    public static void checkForUpdates(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean available = appContext.getPackageManager()
                        .resolveContentProvider(appContext.getString(R.string.authority), 0) != null;
                DictionaryPackManager.publishDownloadedMetadata(available);
                DictionaryPackManager.publishUpdateCycleCompleted();
            }
        }, "DictionaryService").start();
    }
}

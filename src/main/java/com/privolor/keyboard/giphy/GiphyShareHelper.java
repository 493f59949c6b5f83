/*
 * Inserts a chosen GIF into the text field in one of two ways, chosen by the static shareAsFile
 * flag. Either the URL is committed directly through LatinIME, or the bytes are downloaded,
 * written to a file under external storage, exposed through a FileProvider content URI and
 * committed as content. A successful share then fires an insert event through QobRecyclerAdapter.
 * Only the file path also records the element in the recent list, kept as JSON in default shared
 * preferences, which WholeGiphyAndStickersView reads back for its recents tab.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.privolor.keyboard.giphy.GiphyModel.GifElement;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import network.volley.VolleyManager;
import ui.qob.QobRecyclerAdapter;

public class GiphyShareHelper {


    /**
     * Static, so one setting governs every helper instance.
     */
    public static boolean shareAsFile;
    Context context;

    public GiphyShareHelper(Context context) {
        this.context = context;

    }


    public void shareGif(final String url, final GifElement element) {

        if (shareAsFile) {
            VolleyManager.requestBytes(url, context, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    try {
                        if (response != null) {

                            // The name keeps only the URL's extension, so ".../abc.gif" gives
                            // "giphy.gif" and each share of the same type reuses one file. A URL
                            // with no dot makes substring throw, and the outer catch logs it.
                            String filename = "giphy" + url.substring(url.lastIndexOf('.'), url.length());
                            Log.d("GiphyShare", "filename " + filename);
                            try {
                                InputStream bytes = new ByteArrayInputStream(response);
                                File sdCard = Environment.getExternalStorageDirectory();
                                File dir = new File(sdCard.getAbsolutePath() + "/Android/data/com.privolor.keyboard/files/");
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }

                                File file = new File(dir, filename);
                                if (file.exists()) file.delete();
                                file.createNewFile();

                                // Copies in 1024-byte chunks. The finally closes the output stream
                                // even when a write throws, and the IOException then reaches the
                                // inner catch.
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                try {
                                    byte[] buffer = new byte[1024];
                                    int n;
                                    while ((n = bytes.read(buffer)) != -1) {
                                        bos.write(buffer, 0, n);
                                    }

                                    bos.flush();
                                } finally {
                                    bos.close();
                                }
                                bytes.close();
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.privolor.keyboard/files/" +
                                        filename;
                                File newFile = new File(path);
                                // getUriForFile turns the path into a content URI through the
                                // provider registered under this authority. It throws
                                // IllegalArgumentException when the path is not under a root that
                                // provider serves, and the outer catch logs that.
                                Uri contentUri = FileProvider.getUriForFile(context, "com.privolor.keyboard.fileprovider", newFile);
                                Log.d("GiphyShare", "contentUri  " + contentUri);
                                // Commit, event and recent-list update happen only after the file
                                // has been fully written and closed.
                                LatinIME.instance.commitGifContent(contentUri);
                                sendInsertEvent();
                                saveRecentGif(url, element);
                            } catch (IOException e) {
                                Log.d("GiphyShare", "UNABLE TO WRITE FILE" + e.getMessage());
                            }

                        }

                    } catch (Exception ex) {
                        Log.d("GiphyShare", "UNABLE TO DOWNLOAD FILE" + ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("GiphyShare", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
                }
            });
        } else {
            // URL mode skips the download and does not update the recent list.
            LatinIME.instance.commitGifUrl(url);
            sendInsertEvent();
        }
    }


    /**
     * Duplicates are judged only by the fixed-width downsampled URL, the same URL the adapter
     * displays.
     */
    protected boolean containsGif(ArrayList<GifElement> list, GifElement element) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getImages().getFixedWidthDownsampled().getUrl().equals(element.getImages().getFixedWidthDownsampled().getUrl()))
                return true;
        }
        return false;
    }

    public static int maxRecentGifs = 20;

    /**
     * New elements go to the front, so the list runs newest first, and an element already present
     * keeps its old place. After that, one entry is dropped from the end whenever the size has
     * reached maxRecentGifs. For example, 19 stored entries plus a new one make 20, which meets
     * the limit, so the last entry goes and 19 remain.
     */
    protected void saveRecentGif(String url, GifElement element) {
        try {
            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // An empty string stands for no recents yet, the same test hasRecentGifs uses.
            String json = prefs.getString("recent_gifs_and_stickers", "");
            if (!json.equals("")) {
                SavedGiphyHolder recent = gson.fromJson(json, SavedGiphyHolder.class);
                ArrayList<GifElement> recentGifs = recent.getGifs();
                if (!containsGif(recentGifs, element)) {
                    recentGifs.add(0, element);
                }
                if (recentGifs.size() >= maxRecentGifs) {
                    recentGifs.remove(recentGifs.size() - 1);
                }
                recent.setGifs(recentGifs);
                editor.putString("recent_gifs_and_stickers", gson.toJson(recent));
            } else {

                ArrayList<GifElement> recentGifs = new ArrayList<>();

                SavedGiphyHolder recent = new SavedGiphyHolder();
                recentGifs.add(0, element);
                recent.setGifs(recentGifs);
                editor.putString("recent_gifs_and_stickers", gson.toJson(recent));
            }

            // commit writes synchronously. Any failure in reading, parsing or writing is only
            // logged, after the GIF has already been committed.
            editor.commit();
        } catch (Exception ex) {
            Log.d("GiphyShare", ex.getMessage());
        }
    }

    /**
     * Reports the insertion with fixed icon and action values through the static
     * QobRecyclerAdapter.sendEvent.
     */
    public void sendInsertEvent() {
        Bundle data = new Bundle();
        data.putString("icon", "gifs");
        data.putString("action", "gif_insert");
        QobRecyclerAdapter.sendEvent(data);
    }

}

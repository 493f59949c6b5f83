/*
 * Builds request URLs for the trending and search endpoints of GIFs and stickers against the
 * configured base URL, fetches them as strings through VolleyManager, and reports the parsed list
 * to the single GiphyListener passed in. Every request, whether it succeeds or fails, ends in
 * handleResponse. That method calls onGifsLoaded with null when the request fails or the body
 * cannot be parsed.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import app.logging.CrashLogger;
import config.ServerUrl;
import network.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

public class GiphyClient {

    Gson gson;

    GiphyListener listener;
    /**
     * Page size appended to every request URL.
     */
    int limit = 35;
    Context context;

    public GiphyClient(Context context, GiphyListener listener) {
        gson = new Gson();
        this.context = context;
        this.listener = listener;
    }


    /**
     * A failed request is turned into the literal string "error", which handleResponse maps to a
     * null list for the listener.
     */
    private void requestUrl(String url) {
        VolleyManager.requestString(url, context, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleResponse("error");
            }
        }, "");

    }


    public void loadTrending() {
        String url = ServerUrl.getBaseUrl(context) + "v1/gifs/trending?&limit=" + limit;
        requestUrl(url);
    }

    public void loadTrendingStickers() {
        String url = ServerUrl.getBaseUrl(context) + "v1/stickers/trending?&limit=" + limit;
        requestUrl(url);
    }


    /**
     * Gson maps the body onto GiphyModel. Malformed JSON is recorded with CrashLogger and yields
     * null, which the listener receives the same way as a network error.
     */
    public List<GiphyModel.GifElement> parseGifs(String response) {
        try {
            GiphyModel model = gson.fromJson(response, GiphyModel.class);
            return model.getData();
        } catch (Exception ex) {
            CrashLogger.recordException(ex);
        }
        return null;
    }


    public void searchGifs(String q) {
        ArrayList<String> result = new ArrayList<String>();
        // Uri.encode with "+" as an allowed character leaves plus signs unchanged and
        // percent-encodes everything else, spaces included, so "good+night" is sent as it is.
        String url = ServerUrl.getBaseUrl(context) + "v1/gifs/search?q=" + Uri.encode(q, "+") + "&&limit=" + limit;
        requestUrl(url);

    }

    public void searchStickers(String q) {
        String url = ServerUrl.getBaseUrl(context) + "v1/stickers/search?q=" + Uri.encode(q, "+") + "&&limit=" + limit;
        requestUrl(url);

    }


    protected void handleResponse(String response) {
        if (response.equals("error")) {
            listener.onGifsLoaded(null);
            return;
        }
        try {
            List<GiphyModel.GifElement> gifs = parseGifs(response);
            listener.onGifsLoaded(gifs);
        } catch (Exception ex) {
            CrashLogger.recordException(ex);
        }
    }

    /**
     * Receives null on failure, and otherwise whatever list the parsed model holds.
     */
    interface GiphyListener {
        void onGifsLoaded(List<GiphyModel.GifElement> gifs);

    }

}

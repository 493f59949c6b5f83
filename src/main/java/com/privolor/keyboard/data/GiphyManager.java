/*
 * Fetches GIF and sticker lists from the Giphy API, keeps them in per-tab lists and shares a
 * chosen item with another app. GetResponse builds the endpoint URL for a request type. Its
 * response callback parses the JSON into the list picked by request type and tag, then notifies
 * the Observable's observers. Observers read results back through getGiphyObjectList or the two
 * URL getters, keyed by SearchPanel.Tab. DownloadGiphyObject fetches an item's bytes, writes them
 * to the app's external files directory and hands the file to ShareToOtherApps. All of this works
 * through the single instance and the static Context set when that instance was created.
 */
package com.privolor.keyboard.data;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.gson.GsonBuilder;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.keyboard.network.NetworkRequests;
import com.privolor.keyboard.ui.widget.SearchPanel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Observers are notified with no argument after each successful GetResponse, so they must pull the
 * updated list through the getters themselves.
 */
public final class GiphyManager extends Observable {

    final boolean DEBUG = false;
    /**
     * Created lazily by GetInstance; later calls return this same object.
     */
    private static GiphyManager instance = null;
    private final String TAG = getClass().getSimpleName();
    private List<GiphyObjectTrending> giphyTrendingList;
    private List<GiphyObjectTrending> giphyTag1List;
    private List<GiphyObjectTrending> giphyTag2List;
    private List<GiphyObjectTrending> giphyTag3List;
    private List<GiphyObjectTrending> giphySearchList;
    private List<GiphyObjectTrending> giphyStickersTrendingList;
    private List<GiphyObjectTrending> giphyStickersTag1List;
    private List<GiphyObjectTrending> giphyStickersTag2List;
    private List<GiphyObjectTrending> giphyStickersTag3List;
    private List<GiphyObjectTrending> giphyStickersSearchList;
    private List<GiphyObjectRandom> giphyObjectListRandom;
    private List<GiphyObjectRandom> giphyStickersObjectListRandom;
    /**
     * Static and assigned by the constructor; it is used for network requests, for starting the
     * share intent and for finding the Activity that Messenger needs.
     */
    private static Context context = null;
    /**
     * Share target that callers keep through setShareType and getShareType; DownloadGiphyObject
     * takes its target as an argument rather than reading this field.
     */
    ShareTo shareTo = ShareTo.UNKNOWN;
    /**
     * Every list starts empty rather than null, so the parsers can clear them and
     * getGiphyObjectList returns an empty list before any response has arrived.
     */
    public GiphyManager(Context context) {
        this.context = context;
        giphyTrendingList = new ArrayList<>();
        giphyTag1List = new ArrayList<>();
        giphyTag2List = new ArrayList<>();
        giphyTag3List = new ArrayList<>();
        giphySearchList = new ArrayList<>();
        giphyStickersTrendingList = new ArrayList<>();
        giphyStickersTag1List = new ArrayList<>();
        giphyStickersTag2List = new ArrayList<>();
        giphyStickersTag3List = new ArrayList<>();
        giphyStickersSearchList = new ArrayList<>();
        giphyObjectListRandom = new ArrayList<>();
        giphyStickersObjectListRandom = new ArrayList<>();
    }

    /**
     * The context only matters on the first call, when the instance is built; later calls ignore
     * their argument and keep the first context.
     */
    public static GiphyManager GetInstance(Context context) {
        if(instance == null){
            instance = new GiphyManager(context);
        }
        return instance;
    }

    public enum ShareTo{
        UNKNOWN,
        FACEBOOK,
        WHATSAPP
    }

    /**
     * Selects the endpoint; the two random types return a single object and are parsed by
     * ReadJsonObject, and the others are parsed by ParseJsonArray.
     */
    public enum GiphyRequest{
        GIPHY_REQUESTS_TRENDING,
        GIPHY_REQUESTS_RANDOM,
        GIPHY_REQUESTS_SEARCH,
        GIPHY_STICKER_REQUEST_TRENDING,
        GIPHY_STICKER_REQUEST_SEARCH,
        GIPHY_STICKER_REQUEST_RANDOM
    }

    /**
     * Only read for the two search request types, where it picks which list receives the results;
     * UNKNOWN matches no case there, so its results are stored nowhere.
     */
    public enum TAGS{
        TAG1,
        TAG2,
        TAG3,
        SEARCH,
        UNKNOWN
    }

    /*Requests trending, search or random gifs/stickers and stores the parsed result
    in the list matching the request type and tag, then notifies the observers
     */
    public void GetResponse(final  GiphyRequest request,final String searchString, final TAGS tag){
        // With the flag off, the method returns without a request and observers are not notified.
        if(FeatureFlag.ENABLE_GIPHY.isEnabled()){
            String url = null;
            // Encoded for every request type even though only the two search URLs use it; spaces
            // become '+', so "happy cat" is sent as q=happy+cat.
            final String encoded_search = URLEncoder.encode(searchString);
            switch (request){
                case GIPHY_REQUESTS_TRENDING:
                    url = "http://api.giphy.com/v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY";
                    break;
                case GIPHY_REQUESTS_SEARCH:
                    url = "http://api.giphy.com/v1/gifs/search?q="+encoded_search+"&api_key=YOUR_GIPHY_API_KEY";
                    break;
                case GIPHY_REQUESTS_RANDOM:
                    url = "http://api.giphy.com/v1/gifs/random?api_key=YOUR_GIPHY_API_KEY";
                    break;
                case GIPHY_STICKER_REQUEST_TRENDING:
                    url = "http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY";
                    break;
                case GIPHY_STICKER_REQUEST_SEARCH:
                    url = "http://api.giphy.com/v1/stickers/search?q="+encoded_search+"&api_key=YOUR_GIPHY_API_KEY";
                    break;
                case GIPHY_STICKER_REQUEST_RANDOM:
                    url = "http://api.giphy.com/v1/stickers/random?api_key=YOUR_GIPHY_API_KEY";
                    break;
            }

                // The lists are only filled inside this listener, so callers learn about new data
                // from the observer notification rather than from this call returning.
                NetworkRequests.request(url, context, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        switch (request) {
                            case GIPHY_REQUESTS_TRENDING:
                                ParseJsonArray(giphyTrendingList,response);
                                break;
                            case GIPHY_REQUESTS_SEARCH:
                                // A TAG1 search also replaces the trending list with the same
                                // items, so the TRENDING tab then shows the tag-1 results.
                                switch (tag) {
                                    case TAG1:
                                        ParseJsonArray(giphyTag1List, response);
                                        giphyTrendingList.clear();
                                        giphyTrendingList.addAll(giphyTag1List);
                                        break;
                                    case TAG2:
                                        ParseJsonArray(giphyTag2List, response);
                                        break;
                                    case TAG3:
                                        ParseJsonArray(giphyTag3List, response);
                                        break;
                                    case SEARCH:
                                        ParseJsonArray(giphySearchList, response);
                                        break;
                                }
                                break;
                            case GIPHY_REQUESTS_RANDOM:
                                ReadJsonObject(giphyObjectListRandom, response);
                                break;

                            case GIPHY_STICKER_REQUEST_TRENDING:
                                ParseJsonArray(giphyStickersTrendingList,response);
                                break;
                            case GIPHY_STICKER_REQUEST_SEARCH:
                                // Same tag routing as for GIFs: TAG1 sticker results also
                                // overwrite the sticker trending list.
                                switch (tag) {
                                    case TAG1:
                                        ParseJsonArray(giphyStickersTag1List, response);
                                        giphyStickersTrendingList.clear();
                                        giphyStickersTrendingList.addAll(giphyStickersTag1List);
                                        break;
                                    case TAG2:
                                        ParseJsonArray(giphyStickersTag2List, response);
                                        break;
                                    case TAG3:
                                        ParseJsonArray(giphyStickersTag3List, response);
                                        break;
                                    case SEARCH:
                                        ParseJsonArray(giphyStickersSearchList, response);
                                        break;
                                }
                                break;
                            case GIPHY_STICKER_REQUEST_RANDOM:
                                ReadJsonObject(giphyStickersObjectListRandom, response);
                                break;
                        }
                        // setChanged must come first or Observable skips the notification; it runs
                        // even when nothing was stored, such as for an UNKNOWN tag or an
                        // unparseable body.
                        setChanged();
                        notifyObservers();
                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                , TAG);
            }
    }

    //Returns the list of trending, search or random gif.
    public List<GiphyObjectTrending> getGiphyObjectList(SearchPanel.Tab current_tab){
        // Returns the live list object itself, the same one the next response clears and refills;
        // a tab with no case here leaves the result null.
        List<GiphyObjectTrending> list = null;
        switch (current_tab){
            case TRENDING:
                list = giphyTrendingList;
                break;
            case SEARCHTAB1:
                list = giphyTag1List;
                break;
            case SEARCHTAB2:
                list = giphyTag2List;
                break;
            case SEARCHTAB3:
                list = giphyTag3List;
                break;
            case SEARCH:
                list = giphySearchList;
                break;

            case TRENDINGSTICKERS:
                list = giphyStickersTrendingList;
                break;
            case SEARCHSTICKERSTAB1:
                list = giphyStickersTag1List;
                break;
            case SEARCHSTICKERSTAB2:
                list = giphyStickersTag2List;
                break;
            case SEARCHSTICKERSTAB3:
                list = giphyStickersTag3List;
                break;
            case SEARCHSTICKERS:
                list = giphyStickersSearchList;
                break;

        }
        return list;
    }

    //Returns the downsampled gif url of the item at the given position in the given tab
    public String GetStringUriForObjectGif(int position, SearchPanel.Tab current_tab) {
        // position must lie within the chosen list's size or ArrayList.get throws
        // IndexOutOfBoundsException; Gson leaves fixed_height_downsampled null when an item lacks
        // that key, and the dereference then throws.
        String giphy_gif_url = null;

        switch (current_tab){
            case TRENDING:
                giphy_gif_url = giphyTrendingList.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHTAB1:
                giphy_gif_url = giphyTag1List.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHTAB2:
                giphy_gif_url = giphyTag2List.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHTAB3:
                giphy_gif_url = giphyTag3List.get(position).fixed_height_downsampled.url;
                break;
            case SEARCH:
                giphy_gif_url = giphySearchList.get(position).fixed_height_downsampled.url;
                break;

            case TRENDINGSTICKERS:
                giphy_gif_url = giphyStickersTrendingList.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHSTICKERSTAB1:
                giphy_gif_url = giphyStickersTag1List.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHSTICKERSTAB2:
                giphy_gif_url = giphyStickersTag2List.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHSTICKERSTAB3:
                giphy_gif_url = giphyStickersTag3List.get(position).fixed_height_downsampled.url;
                break;
            case SEARCHSTICKERS:
                giphy_gif_url = giphyStickersSearchList.get(position).fixed_height_downsampled.url;
                break;

        }
        return giphy_gif_url;
    }

    //Returns the mp4 url of the item at the given position in the given tab
    public String GetStringUriForObjectMP4(int position, SearchPanel.Tab current_tab) {
        // Same tab-to-list mapping and position rule as GetStringUriForObjectGif, but reads the
        // mp4 field of the fixed_height rendition.
        String giphy_gif_url_mp4 = null;

        switch (current_tab){
            case TRENDING:
                giphy_gif_url_mp4 = giphyTrendingList.get(position).fixed_height.mp4;
                break;
            case SEARCHTAB1:
                giphy_gif_url_mp4 = giphyTag1List.get(position).fixed_height.mp4;
                break;
            case SEARCHTAB2:
                giphy_gif_url_mp4 = giphyTag2List.get(position).fixed_height.mp4;
                break;
            case SEARCHTAB3:
                giphy_gif_url_mp4 = giphyTag3List.get(position).fixed_height.mp4;
                break;
            case SEARCH:
                giphy_gif_url_mp4 = giphySearchList.get(position).fixed_height.mp4;
                break;

            case TRENDINGSTICKERS:
                giphy_gif_url_mp4 = giphyStickersTrendingList.get(position).fixed_height.mp4;
                break;
            case SEARCHSTICKERSTAB1:
                giphy_gif_url_mp4 = giphyStickersTag1List.get(position).fixed_height.mp4;
                break;
            case SEARCHSTICKERSTAB2:
                giphy_gif_url_mp4 = giphyStickersTag2List.get(position).fixed_height.mp4;
                break;
            case SEARCHSTICKERSTAB3:
                giphy_gif_url_mp4 = giphyStickersTag3List.get(position).fixed_height.mp4;
                break;
            case SEARCHSTICKERS:
                giphy_gif_url_mp4 = giphyStickersSearchList.get(position).fixed_height.mp4;
                break;

        }
        return giphy_gif_url_mp4;
    }

    //Downloads the item and then shares it to facebook/whatsapp
    public void DownloadGiphyObject(final String url, final ShareTo shareToPackage) {
        // Unlike GetResponse, this does no feature flag check; a null byte response writes nothing
        // and shares nothing.
        NetworkRequests.requestBytes(url, context, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    // The outer catch handles failures outside the file writing, such as
                    // substring(-1) when url contains no '/'.
                    try {
                        //The file is saved in the package directory on external storage
                        String filename = url.substring(url.lastIndexOf('/'), url.length());
                        // filename keeps the last '/' as its first character: a url ending in
                        // a/b/200.mp4 gives /200.mp4.
                        Log.d(TAG, "filename " + filename);

                        try {
                            InputStream input = new ByteArrayInputStream(response);
                            File sdcard = Environment.getExternalStorageDirectory();

                            // ShareToOtherApps rebuilds this same directory path from the external
                            // storage root, so the two must stay in step.
                            File myDir = new File(sdcard.getAbsolutePath() + "/Android/data/com.privolor.keyboard/files/");
                            if (!myDir.exists()) {
                                myDir.mkdirs();
                            }
                            String fname = filename;
                            // File(dir, "/200.mp4") turns the absolute child into a relative one
                            // and resolves it inside myDir, matching the path ShareToOtherApps
                            // gets by plain concatenation.
                            File file = new File(myDir, fname);
                            // An earlier download with the same name is deleted first, so each
                            // download starts from a new empty file.
                            if (file.exists())
                                file.delete();

                            // Create the file.
                            file.createNewFile();

                            FileOutputStream FOS = new FileOutputStream(file);
                            BufferedOutputStream BOS = new BufferedOutputStream(FOS);

                            byte[] buf = new byte[1024];
                            int len;

                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // in-memory array.
                            while ((len = input.read(buf)) != -1) {
                                BOS.write(buf, /* buffer */ 0, /* start */ len);
                            }
                            // Flushing and closing before sharing make sure the receiving app sees
                            // the complete file.
                            BOS.flush();
                            BOS.close();
                            input.close();
                            // Sharing only happens after a successful write; an IOException skips
                            // it and is only logged.
                            ShareToOtherApps(url, shareToPackage);
                        } catch (IOException e) {
                            Log.d(TAG, "UNABLE TO WRITE FILE" + e.getMessage());
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "UNABLE TO DOWNLOAD FILE" + e.getMessage());
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and nothing is shared.
                Log.d(TAG, "UNABLE TO DOWNLOAD FILE" +". ERROR:: "+error.getMessage());
                }
        });
    }

    //Share to facebook or whatsapp
    private void ShareToOtherApps(String url, ShareTo shareTo){
        // Recomputes the same leading-slash filename, so appending it to the files directory gives
        // the path DownloadGiphyObject wrote.
        String filename = url.substring(url.lastIndexOf('/'), url.length());
        switch (shareTo){
            // UNKNOWN shares nothing, although the file has already been written.
            case UNKNOWN:
                break;
            case FACEBOOK:
                // Messenger gets the local file as content typed image/gif and the source url as
                // its external URI; the call needs an Activity, found by scanForActivity, and 1 is
                // passed as the request code.
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.privolor.keyboard/files"+filename));
                ShareToMessengerParams params = ShareToMessengerParams.newBuilder(imageUri, "image/gif")
                        .setExternalUri(Uri.parse(url))
                        .build();
                MessengerUtils.shareToMessenger(scanForActivity(context), 1, params);
                break;

            case WHATSAPP:
                // Sends the file as an ACTION_SEND stream typed video/mp4, with setPackage
                // limiting resolution to a single app's package.
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.privolor.keyboard/files"+filename)));
                whatsappIntent.setType("video/mp4");
                whatsappIntent.setPackage("com.whatsapp");
                context.startActivity(whatsappIntent);
                break;
        }
    }

    //messenger API need activity. context can be any activity, application or service.
    // hence scanning through it and getting the activity
    private static Activity scanForActivity(Context cont) {
        // The Activity check comes before the ContextWrapper check because Activity is itself a
        // ContextWrapper. Otherwise each wrapper's base context is searched recursively, ending
        // with the first Activity found, or null for a null or non-wrapper context.
        Activity result = null;
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            result = (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            result = scanForActivity(((ContextWrapper) cont).getBaseContext());
        }
        return result;
    }

    public void setShareType(ShareTo shareType){
        shareTo = shareType;
    }

    public ShareTo getShareType() {
        return shareTo;
    }

    /**
     * Clears objectList before parsing, so a malformed body or a missing "data" array leaves it
     * empty, and an exception partway keeps the items already added. Gson maps each element's
     * "images" object onto GiphyObjectTrending, whose field names match the rendition keys.
     */
    public void ParseJsonArray(List<GiphyObjectTrending> objectList, String body) {
        objectList.clear();

        JSONParser parser = new JSONParser();
        try {
            JSONObject root = (JSONObject) parser.parse(body);
            JSONArray array = (JSONArray) root.get("data");
            GiphyObjectTrending galleryResponse;
            for (int i=0; i<array.size(); i++) {
                JSONObject item = (JSONObject)array.get(i);
                item = (JSONObject) item.get("images");
                galleryResponse = new GsonBuilder().create().fromJson(item.toString(), GiphyObjectTrending.class);
                objectList.add(galleryResponse);
            }

        } catch (Exception e) {
            // unparseable responses are ignored
        }

    }

    /**
     * Expects "data" to be a single object rather than an array; since the list is cleared first,
     * it ends up holding one parsed item, or none when parsing fails.
     */
    public void ReadJsonObject(List<GiphyObjectRandom> objectList, String dataString) {
        objectList.clear();
        JSONParser parser = new JSONParser();
        try {
            JSONObject root = (JSONObject) parser.parse(dataString);
            JSONObject desired = (JSONObject) root.get("data");
            GiphyObjectRandom galleryResponse;

            galleryResponse = new GsonBuilder().create().fromJson(desired.toString(), GiphyObjectRandom.class);
            objectList.add(galleryResponse);

        } catch (Exception e) {
            // unparseable responses are ignored
        }
    }
}

/*
 * Fetches the remote configuration from serverUrl plus wconf.php plus an analytics query, either
 * from the NetworkRequests cache or over the network, and turns the body into a ConfigResponse. On
 * a fresh response it applies side effects: it stores the CDN, persists the premium app to shared
 * preferences and posts it on the event bus, merges recommended apps and up to three live
 * wallpapers into their registries, and starts cover downloads for each registry entry. getCached
 * gives a never-null snapshot, and getResponse gives a callback-driven refresh.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.b.f;
import com.google.b.g;
import com.privolor.keyboard.AppRegistry;
import com.privolor.keyboard.BitmapStorage;
import com.privolor.keyboard.NotificationAppFinder;
import com.privolor.keyboard.WebReadPack.WebConstants;
import com.privolor.keyboard.analytics.AnalyticsTracker;
import com.privolor.keyboard.inputmethod.latin.utils.StringUtils;
import com.privolor.keyboard.logging.Logger;
import com.privolor.keyboard.network.NetworkRequests;
import com.privolor.keyboard.service.ImageDownloaderService;
import app.util.GlobalEventBus;

public class ConfigManager {

    private static final String PREF_CONFIG = "pref_config";
    private static final String KEY_PREMIUM = "key_premium";
    private static final String TAG = "DNConfigManager";

    public static String getApiMethod() {
        return WebConstants.WEB_API_CONF;
    }

    public static String getUrl(Context context) {
        String query =
                AnalyticsTracker.getInstance(context).getQuery();
        // The query is appended verbatim with no separator, so getCached looks up exactly the URL
        // that getResponse requested, as long as the query has not changed in between.
        String url = WebConstants.serverUrl + getApiMethod() + query;
        Log.d(TAG,"getUrl " + url);
        return url;
    }

    public static ConfigResponse getCached(Context context){
        return getCached(context,false );
    }
    /**
     * ignoreExpired goes straight to NetworkRequests.getCachedResponse; the one-argument overload
     * passes false.
     */
    public static ConfigResponse getCached(Context context,boolean ignoreExpired) {
        String url = getUrl(context);
        String cachedConfig = NetworkRequests.getCachedResponse(context, url, ignoreExpired);
        Log.d(TAG,"cachedConfig wconf " + cachedConfig);
        ConfigResponse ret = get(cachedConfig);
        // get returns null when the conversion throws or yields nothing, so a missing or malformed
        // cache entry gives an empty ConfigResponse and callers never see null.
        if (ret == null){
            ret = new ConfigResponse();
        }
        return ret;
    }

    /**
     * onDataError fires when the body does not parse and onHttpError on a request error. onSuccess
     * fires only after all side effects finish. If any side effect throws, onDataError fires.
     */
    public static void getResponse(final Context context, final Callback callback) {
        final String url = getUrl(context);
        Logger.log(TAG, "getResponse for " + url);

        NetworkRequests.request(url, context, new Response.Listener<String>() {
            @Override
            public void onResponse(String r) {
                if (callback != null) {
                    final ConfigResponse responseObj = get(r);
                    if (responseObj == null) {
                        callback.onDataError();
                        return;
                    }
                    Logger.log(TAG, "onResponse for " + url + " r = " + r);
                    try {
                        // These checks only log: an empty response still goes through the side
                        // effects below.
                        if (responseObj.isEmpty()) {
                            Logger.logException(new RuntimeException("Wconf response empty "));
                        }else if (responseObj.recommended == null){
                            Logger.logException(new RuntimeException("Wconf recommended null"));
                        }else if(responseObj.recommended.length == 0){
                            Logger.logException(new RuntimeException("Wconf recommended empty "));
                        }

                        if (!StringUtils.isEmpty(responseObj.cdn)) {
                            BitmapStorage.setCdn(context, responseObj.cdn);
                        }

                        // savePremiumApp ignores a null or incomplete premium_app, so a response
                        // without one keeps the previously saved value.
                        savePremiumApp(context, responseObj.premium_app);

                        AppRegistry appRegistry = AppRegistry.load(context);
                        // The whole recommended array is added only when the registry does not
                        // already contain it, so an unchanged list causes no write.
                        if (responseObj.recommended != null && !appRegistry.contains(responseObj.recommended)) {
                            Log.d(TAG, "new reccomended list! " + appRegistry);
                            appRegistry.add(responseObj.recommended);
                            appRegistry.write(context);
                        }

                        // Covers are requested for every history entry on each response, not only
                        // for newly added apps.
                        for (NotificationApp app : appRegistry.history) {
                            ImageDownloaderService.startDownload(context, app.cover, false);
                        }

                        NotificationAppFinder wallpaperRegistry =
                                NotificationAppFinder.load(context);
                        if (responseObj.livewallpapers != null && responseObj.livewallpapers.length > 0 &&
                                !wallpaperRegistry.contains(responseObj.livewallpapers)) {
                            Log.d(TAG, "new wallpaper list! " + wallpaperRegistry);

                            // At most three wallpapers are taken: a list of five adds its first
                            // three, a list of two adds both.
                            NotificationApp[] arr = new NotificationApp[Math.min(3,
                                    responseObj.livewallpapers.length)];
                            for (int i = 0; i < arr.length; i++) {
                                arr[i] = responseObj.livewallpapers[i];
                            }
                            wallpaperRegistry.add(arr);
                            wallpaperRegistry.write(context);
                        }

                        for (NotificationApp app : wallpaperRegistry.history) {
                            ImageDownloaderService.startDownload(context, app.cover, false);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        callback.onDataError();
                        return;
                    }

                    // Reached only when no side effect threw; the return in the catch keeps
                    // onSuccess and onDataError from both firing.
                    callback.onSuccess(responseObj);
                } else {
                    Log.e(TAG, "no callback");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onHttpError();
                } else {
                    Log.e(TAG, "no callback");
                }
            }
        }, getApiMethod());

    }


    /**
     * Any exception from the conversion call is caught and printed, so unreadable input gives
     * null.
     */
    public static ConfigResponse get(String r){
        f gson = new g().a();
        ConfigResponse responseObj = null;
        try {
            responseObj = gson.a(r, ConfigResponse.class);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return responseObj;
    }

    /**
     * Unlike get, a failed conversion here gives an empty PremiumApp instead of null.
     */
    public static ConfigResponse.PremiumApp getPremiumApp(String json){
        f gson = new g().a();
        ConfigResponse.PremiumApp p = null;
        try {
            p = gson.a(json, ConfigResponse.PremiumApp.class);
        } catch (Exception e1) {
            e1.printStackTrace();
            p = new ConfigResponse.PremiumApp();
        }
        return p;
    }

    /**
     * Returns an empty string if the conversion call throws.
     */
    public static String getPremiumAppJson(ConfigResponse.PremiumApp premiumApp){
        f gson = new g().a();
        String json ="";
        try {
            json= gson.a(premiumApp);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return json;
    }

    public static ConfigResponse.PremiumApp getSavedPremiumApp(Context context){
        // A missing key reads as an empty string, so before anything is saved this returns a
        // PremiumApp with both fields null.
        String savedJson = context.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).getString(KEY_PREMIUM, "");
        if (savedJson.isEmpty()){
            return new ConfigResponse.PremiumApp();
        }
        return getPremiumApp(savedJson);
    }

    public static void savePremiumApp(Context context,ConfigResponse.PremiumApp premiumApp){

        // Both shortname and preview must be non-null; otherwise nothing is stored or posted.
        if (premiumApp == null || !premiumApp.hasData()){
            return;
        }

        String json = getPremiumAppJson(premiumApp);

        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // getSavedPremiumApp sees the new value right away.
        context.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PREMIUM, json)
                .apply();

        try {
            // Posting failures are swallowed so they never reach getResponse's catch and turn a
            // good response into onDataError.
            GlobalEventBus.getBus().post(premiumApp);
        } catch (Exception ignored) {}
    }

    public interface Callback {
        void onSuccess(ConfigResponse configResponse);
        void onHttpError();
        void onDataError();
    }

}

/*
 * Fetches the app's config JSON from the server through Volley and applies it. It saves the
 * premium app in private preferences and posts it on the event bus. It adds new recommended and
 * live wallpaper lists to their notification histories and updates the CDN URLs, then reports
 * success. The request URL carries the current theme's query parameters, and getCached reads the
 * Volley cache stored under that same URL. Callers learn the outcome through the Callback, which
 * gets one of onSuccess, onHttpError or onDataError for each response.
 */
package com.privolor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.history.ThemeOfDayHistory;
import app.history.WallpaperHistory;

import app.logging.CrashLogger;

import app.settings.ThemeManager;

import app.util.GlobalEventBus;

import config.ServerUrl;

import network.volley.VolleyManager;

public class ConfigManager {
    private static final String TAG = "DNConfigManager";

    /**
     * Preference file and key under which the premium app is saved as JSON.
     */
    private static final String PREF_CONFIG = "pref_config";
    private static final String KEY_PREMIUM = "key_premium";

    public static void getResponse(Context ctx, final Callback callback) {

        final String url = getUrl(ctx);

        CrashLogger.logBreadcrumb(TAG, "getResponse for " + url);

        Response.Listener<String> response = new Response.Listener<String>() {

            @Override
            public void onResponse(String r) {

                // With no callback, the response is neither parsed nor applied; the config changes
                // only happen when someone listens.
                if (callback != null) {

                    ConfigResponse configResponse = get(r);

                    // A null result covers unreadable JSON and, from Gson, an empty body.
                    if (configResponse == null) {
                        callback.onDataError();
                    } else {
                        CrashLogger.logBreadcrumb(TAG, "onResponse for " + url + " r = " + r);

                        try {
                            // These checks only report unusual responses; the steps below still
                            // run for them.
                            if (configResponse.isEmpty()) {
                                CrashLogger.recordException(new RuntimeException("Wconf response empty "));
                            } else if (configResponse.recommended == null) {
                                CrashLogger.recordException(new RuntimeException("Wconf recommended null"));
                            } else if (configResponse.recommended.length == 0) {
                                CrashLogger.recordException(new RuntimeException("Wconf recommended empty "));
                            }

                            // Runs first, so the premium app is saved and posted even if a later
                            // step throws and the callback gets onDataError.
                            savePremiumApp(ctx, configResponse.premium_app);

                            NotificationAppHistory recommendedList = ThemeOfDayHistory.load(ctx);

                            // The recommended list is added only when the history doesn't already
                            // contain it, so receiving the same config again adds nothing.
                            if (configResponse.recommended != null && !recommendedList.contains(configResponse.recommended)) {
                                Log.d(TAG, "new reccomended list! " + recommendedList);
                                recommendedList.add(configResponse.recommended);
                                recommendedList.write(ctx);
                            }

                            NotificationAppHistory lwList = WallpaperHistory.load(ctx);
                            // Live wallpapers follow the same rule, and an empty array is also
                            // skipped.
                            if (configResponse.livewallpapers != null && configResponse.livewallpapers.length > 0 && !lwList.contains(configResponse.livewallpapers)) {
                                Log.d(TAG, "new wallpaper list! " + lwList);

                                // The min with Integer.MAX_VALUE always equals the length, so
                                // livewallpapersCopy is a full copy of livewallpapers.
                                int count = Math.min(Integer.MAX_VALUE, configResponse.livewallpapers.length);

                                NotificationApp livewallpapersCopy[] = new NotificationApp[count];
                                for (int i = 0; i < count; i++) {
                                    livewallpapersCopy[i] = configResponse.livewallpapers[i];
                                }

                                lwList.add(livewallpapersCopy);
                                lwList.write(ctx);
                            }

                            // update cdn urls
                            ServerUrl.setCdn(ctx.getApplicationContext(), configResponse.cdn);
                            ServerUrl.setResCdn(ctx.getApplicationContext(), configResponse.res_cdn);
                        } catch (Exception e) {
                            CrashLogger.recordException(e);
                            // Any exception in the steps above becomes onDataError, and the return
                            // stops onSuccess from also firing.
                            callback.onDataError();
                            return;
                        }

                        callback.onSuccess(configResponse);
                    }
                } else {
                    Log.e(TAG, "no callback");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onHttpError();
                } else {
                    Log.e(TAG, "no callback");
                }
            }
        };

        VolleyManager.requestString(url, ctx, response, errorListener, getApiMethod());
    }

    public static ConfigResponse getCached(Context ctx) {
        return getCached(ctx, false);
    }

    /**
     * Never returns null: a missing or unreadable cache entry gives an empty ConfigResponse.
     * expiredIsOk lets a stale entry be used. The cache key is the current getUrl, so after a
     * theme change an entry stored under the earlier URL is not found.
     */
    public static ConfigResponse getCached(Context ctx, boolean expiredIsOk) {
        String wconjson = VolleyManager.getCachedStringAllowExpired(ctx, getUrl(ctx), expiredIsOk);

        Log.d(TAG, "cachedConfig wconf " + wconjson);
        ConfigResponse cachedConfig = get(wconjson);
        cachedConfig = (cachedConfig == null) ? new ConfigResponse() : cachedConfig;
        return cachedConfig;
    }

    public static ConfigResponse get(String wconjson) {
        ConfigResponse configResponse = null;
        Gson gson = new GsonBuilder().create();
        try {
            configResponse = gson.fromJson(wconjson, ConfigResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return configResponse;
    }

    public static ConfigResponse.PremiumApp getSavedPremiumApp(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE);
        String savedJson = prefs.getString(KEY_PREMIUM, "");
        // When nothing is saved, a blank PremiumApp is returned instead of null.
        if (savedJson.isEmpty()) {
            return new ConfigResponse.PremiumApp();
        }

        return getPremiumApp(savedJson);
    }

    public static ConfigResponse.PremiumApp getPremiumApp(String savedJson) {
        ConfigResponse.PremiumApp app = null;
        Gson gson = new GsonBuilder().create();
        try {
            app = gson.fromJson(savedJson, ConfigResponse.PremiumApp.class);
        } catch (Exception e) {
            e.printStackTrace();

            // A parse failure likewise gives a blank PremiumApp.
            app = new ConfigResponse.PremiumApp();
        }

        return app;
    }

    public static String getPremiumAppJson(ConfigResponse.PremiumApp premiumApp) {
        // Returns an empty string when serialization throws.
        String result = "";
        Gson gson = new GsonBuilder().create();
        try {
            result = gson.toJson(premiumApp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void savePremiumApp(Context context, ConfigResponse.PremiumApp premiumApp) {
        // Only a premium app with data replaces the saved one, so a config that lacks it keeps the
        // previous value.
        if (premiumApp != null && premiumApp.hasData()) {

            String premiumAppJson = ConfigManager.getPremiumAppJson(premiumApp);
            SharedPreferences prefs = context.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE);
            prefs.edit().putString(KEY_PREMIUM, premiumAppJson).apply();

            try {
                // Failures from the event bus are swallowed; the preference write above has
                // already been queued.
                GlobalEventBus.getBus().post(premiumApp);
            } catch (Exception e) {
            }
        }
    }

    public interface Callback {

        public void onSuccess(ConfigResponse configResponse);

        public void onHttpError();

        public void onDataError();
    }

    public static String getUrl(Context context) {
        // The theme query parameters make the URL, and with it the cache key, depend on the
        // current theme.
        String theme = ThemeManager.getInstance(context).buildThemeQueryParams();
        String url = ServerUrl.getServerUrl() + getApiMethod() + theme;
        Log.d(TAG, "getUrl " + url);
        return url;
    }

    public static String getApiMethod() {
        return "/api/config";
    }
}

package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.privolor.keyboard.R;

/**
 * Addresses of the app's server. The base URL is the system property {@link #PROPERTY} when it is
 * set, else the string resource server_url; the start and the tests set the property to point the
 * app at a local server. The CDN addresses come from the config response (setCdn/setResCdn) and
 * fall back to the base URL.
 */
public class ServerUrl {

    private static final String TAG = "ServerUrl";

    public static final String PROPERTY = "privolor.server";

    private static final String PREFS_NAME = "server_url";
    private static final String KEY_CDN = "cdn";
    private static final String KEY_RES_CDN = "res_cdn";

    /**
     * Kept from the first call that passes a Context, so the calls without one can read the
     * resource.
     */
    private static Context appContext;

    /**
     * The base URL without a trailing slash, for callers that append "/api/...".
     */
    public static String getServerUrl() {
        return root(null);
    }

    /**
     * Same as getServerUrl: callers append a method that starts with "/".
     */
    public static String getBaseUrl() {
        return root(null);
    }

    /**
     * The base URL with a trailing slash, for callers that append "images/...", "videos/..." or a
     * resource path.
     */
    public static String getBaseUrl(Context context) {
        return root(context) + "/";
    }

    /**
     * The API folder with a trailing slash, for callers that append a script name.
     */
    public static String getApiUrl() {
        return root(null) + "/api/";
    }

    public static String getCdnUrl(Context context) {
        return stored(context, KEY_CDN);
    }

    public static String getResourcesUrl(Context context) {
        return stored(context, KEY_RES_CDN);
    }

    public static void setCdn(Context context, String cdn) {
        store(context, KEY_CDN, cdn);
    }

    public static void setResCdn(Context context, String resCdn) {
        store(context, KEY_RES_CDN, resCdn);
    }

    // The carousel screens (copies of one screen) and the boom-text panel ask for the base URL
    // under these names.

    public static String get(Context context) {
        return getBaseUrl(context);
    }

    public static String getUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getResourceBase(Context context) {
        return getBaseUrl(context);
    }

    public static String getRegion(Context context) {
        return getBaseUrl(context);
    }

    public static String getDeviceId(Context context) {
        return getBaseUrl(context);
    }

    private static String root(Context context) {
        if (context != null && appContext == null) {
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
        }
        String url = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(url) && appContext != null) {
            url = appContext.getString(R.string.server_url);
        }
        if (url == null) {
            Log.w(TAG, "no " + PROPERTY + " property and no context to read server_url");
            url = "";
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * A value saved from the config, or the base URL when none is saved.
     */
    private static String stored(Context context, String key) {
        String base = getBaseUrl(context);
        String value = prefs(context).getString(key, null);
        return TextUtils.isEmpty(value) ? base : value;
    }

    /**
     * An empty or null value removes the saved one.
     */
    private static void store(Context context, String key, String value) {
        root(context);
        SharedPreferences.Editor editor = prefs(context).edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

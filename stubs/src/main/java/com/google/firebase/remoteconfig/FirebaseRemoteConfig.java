// Stand-in for Firebase Remote Config (firebase-config) com.google.firebase.remoteconfig.FirebaseRemoteConfig.
// No Remote Config server is reachable here, and none holds values for this app: a fetch completes with nothing
// new, so every getter answers the in-app defaults (setDefaultsAsync: a map or a res/xml defaults file), else
// the SDK's static defaults (0, "", false).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Settings are stored, but neither the fetch timeout nor the minimum fetch interval takes effect,
 * unlike Firebase Remote Config, which throttles fetches made inside that interval. Here each
 * fetch call succeeds at once, and getInfo reports success with that call's time.
 */
public class FirebaseRemoteConfig {

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
    private long fetchTimeMillis = -1;

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> map) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                defaults.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Reads the defaults file: a defaultsMap of entries, each a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) return Tasks.forException(new IllegalStateException("FirebaseApp has no context"));
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) read.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /** The fetch finds no values on the server, so nothing new is activated. */
    public synchronized Task<Boolean> fetchAndActivate() {
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        fetchTimeMillis = System.currentTimeMillis();
        return Tasks.forResult(false);
    }

    public synchronized Task<Void> fetch() {
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        fetchTimeMillis = System.currentTimeMillis();
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String v = defaults.get(key);
        return v == null ? DEFAULT_VALUE_FOR_STRING : v;
    }

    public synchronized long getLong(String key) {
        String v = defaults.get(key);
        if (v == null) return DEFAULT_VALUE_FOR_LONG;
        try {
            return Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            // A default that does not parse as a long, such as "ten", throws here, whereas
            // Firebase Remote Config logs it and returns DEFAULT_VALUE_FOR_LONG.
            throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a long.", e);
        }
    }

    public synchronized double getDouble(String key) {
        String v = defaults.get(key);
        if (v == null) return DEFAULT_VALUE_FOR_DOUBLE;
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            // A default that does not parse throws here, whereas Firebase Remote Config logs it
            // and returns DEFAULT_VALUE_FOR_DOUBLE.
            throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a double.", e);
        }
    }

    public synchronized boolean getBoolean(String key) {
        String v = defaults.get(key);
        if (v == null) return DEFAULT_VALUE_FOR_BOOLEAN;
        if (TRUE.matcher(v).matches()) return true;
        if (FALSE.matcher(v).matches()) return false;
        // A default such as "maybe" throws here, whereas Firebase Remote Config logs it and
        // returns DEFAULT_VALUE_FOR_BOOLEAN.
        throw new IllegalArgumentException("[Value: " + v + "] cannot be interpreted as a boolean.");
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final int status = lastFetchStatus;
        final long time = fetchTimeMillis;
        final FirebaseRemoteConfigSettings s = settings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public long getFetchTimeMillis() {
                return time;
            }

            @Override
            public int getLastFetchStatus() {
                return status;
            }

            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return s;
            }
        };
    }
}

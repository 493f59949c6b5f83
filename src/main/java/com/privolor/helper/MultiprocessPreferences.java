/*
 * Shares SharedPreferences across processes by serving them through a ContentProvider. A client
 * gets a cached PreferencesAccessor per file name, which reads one value at a time. For the
 * default file it queries a URI of the form key/type, and for a named file name/file/key/type, and
 * gets a one-column cursor back. PreferencesEditor collects values and sends them in one insert,
 * which the provider applies to the matching file. The provider listens to each file it has
 * written to and, on a change, notifies a URI for the key and its type; each accessor's
 * ContentObserver forwards that to its listeners. initUris has to run before any URI is built or
 * matched, and is called lazily.
 */
package com.privolor.helper;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.logging.CrashLogger;
import app.util.StringUtils;

/**
 * Content provider that exposes shared preferences so that they can be read and written
 * from other processes.
 */
public class MultiprocessPreferences extends ContentProvider implements
        OnSharedPreferenceChangeListener {
    /**
     * Match codes that uriMatcher returns for the two URI shapes registered in initUris.
     */
    private static final int DB_NAME_VALUE_TYPE = 200;
    private static final int DB_VALUE_TYPE = 65536;

    /**
     * Static and null until initUris runs; onCreate initialises it if needed, and the client-side
     * URI builders initialise contentUri the same way.
     */
    private static UriMatcher uriMatcher;

    public static String authority;

    public static Uri contentUri;

    /**
     * Files this provider instance already listens to, keyed by file name or
     * "default_shared_preferences"; created lazily by getRegisteredPrefs.
     */
    private HashMap<String, Boolean> registeredPrefs;

    /** Client accessors by preference file name, "" for the default file. */
    private static final HashMap<String, PreferencesAccessor> accessors = new HashMap<>();

    /**
     * onChanged fires for every notification under the provider root, while onPreferenceChanged
     * fires only when the URI carries a key and a segment after it.
     */
    public static interface Listener {
        public void onChanged();

        public void onPreferenceChanged(String key, String prefName);
    }

    /**
     * Client side. Every instance registers its own ContentObserver on the provider root and all
     * descendants. getPreferences and getNamedPreferences build one instance per file name and
     * hand it out again on later calls.
     */
    public static class PreferencesAccessor {
        private Context context;

        private String prefsName;

        private List<WeakReference<Listener>> listeners;

        /**
         * The observer is registered on the provider root with descendants included, so every
         * per-key notification reaches this accessor; the main-looper Handler makes the callbacks
         * run on the main thread.
         */
        private PreferencesAccessor(Context context, String prefsName) {
            this.context = context;
            listeners = new ArrayList<WeakReference<Listener>>();
            this.prefsName = prefsName;

            Handler handler = new Handler(Looper.getMainLooper());

            context.getContentResolver().registerContentObserver(getContentUri(context), true,
                    new ChangeObserver(handler));
        }

        public PreferencesEditor edit() {
            return new PreferencesEditor(context, prefsName);
        }

        /**
         * Example: readBoolean("flag", false) on the default file queries root/flag/boolean. The
         * provider answers 1 or 0, or an empty cursor when the key is absent, which yields false.
         */
        public boolean readBoolean(String key, boolean defValue) {
            Cursor cursor = context.getContentResolver().query(buildUri(context, prefsName, key, "boolean"),
                    null, null, null, null);

            return MultiprocessPreferences.readBoolean(cursor, defValue);
        }

        public int readInt(String key, int defValue) {
            Cursor cursor = context.getContentResolver().query(buildUri(context, prefsName, key, "integer"),
                    null, null, null, null);

            return MultiprocessPreferences.readInt(cursor, defValue);
        }

        public long readLong(String key, long defValue) {
            Cursor cursor = context.getContentResolver().query(buildUri(context, prefsName, key, "long"),
                    null, null, null, null);

            return MultiprocessPreferences.readLong(cursor, defValue);
        }

        public String readString(String key, String defValue) {
            Cursor cursor = context.getContentResolver().query(buildUri(context, prefsName, key, "string"),
                    null, null, null, null);

            return MultiprocessPreferences.readString(cursor, defValue);
        }

        private class ChangeObserver extends ContentObserver {
            public ChangeObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                try {
                    List<WeakReference<Listener>> listeners = getListeners(PreferencesAccessor.this);
                    for (WeakReference<Listener> wr : listeners) {
                        Listener listener = wr.get();
                        if (listener != null) {
                            listener.onChanged();
                        }
                    }
                } catch (Exception ex) {
                    Log.d("MultiprocessPreferences", "Observer onChange", ex);

                    CrashLogger.recordException(ex);
                }
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The base implementation forwards to onChange(boolean), so listeners get
                // onChanged before onPreferenceChanged for the same event.
                super.onChange(selfChange, uri);

                try {
                    if (uri != null) {

                        // The last notified URI is kept as a crash-report key, so a crash in a
                        // listener can be matched to the change that caused it.
                        FirebaseCrashlytics.getInstance().setCustomKey("uri",
                                uri.toString());


                        // Picks the segments after an optional name/file prefix. For
                        // name/f/k/boolean, sz is 4 and n is 2, so k and boolean are passed; for
                        // k/boolean, sz is 2 and n is 0, so the same pair is passed. For URIs
                        // built by buildPathUri, the second argument is therefore the type
                        // segment. The bare root has sz 0 and reaches no listener here.
                        int sz = uri.getPathSegments().size();
                        int n = 0;
                        if (sz > 2) {
                            n = 2;
                        }
                        if (n + 1 < sz) {
                            String key = uri.getPathSegments().get(n);
                            String prefName = uri.getPathSegments().get(n + 1);


                            List<WeakReference<Listener>> listeners = getListeners(PreferencesAccessor.this);
                            for (WeakReference<Listener> wr : listeners) {
                                Listener listener = wr.get();
                                if (listener != null) {
                                    listener.onPreferenceChanged(key, prefName);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.d("MultiprocessPreferences", "Observer onChange", ex);

                    CrashLogger.recordException(ex);
                }
            }
        }
    }

    public static class PreferencesEditor {
        Context context;
        private String prefsName;

        /**
         * Collects all puts until apply and is never cleared, so a second apply sends the earlier
         * values again together with any new ones.
         */
        private ContentValues values;

        private PreferencesEditor(Context context, String prefsName) {
            values = new ContentValues();
            this.context = context;
            this.prefsName = prefsName;
        }

        public void applyChanges() {
            apply();
        }

        public void apply() {
            // The literal "key" and "type" segments only give the URI the shape that insert
            // matches; insert reads no segment after the file name and writes every entry in
            // values.
            context.getContentResolver().insert(buildUri(context, prefsName, "key", "type"), values);
        }

        public PreferencesEditor putBoolean(String key, boolean val) {
            // ContentValues keeps the boxed Boolean, which applyValues turns back into a
            // putBoolean on the real editor.
            values.put(key, val);

            return this;
        }

        public PreferencesEditor putInt(String key, int val) {
            values.put(key, val);

            return this;
        }

        public PreferencesEditor putLong(String key, long val) {
            values.put(key, val);

            return this;
        }

        public PreferencesEditor putString(String key, String val) {
            values.put(key, val);

            return this;
        }
    }

    public static Uri getContentUri(Context context) {
        if (contentUri == null) {
            initUris(context);
        }

        return contentUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Clears every key in the matched file, whatever key or type the URI names, and always
        // reports 0 rows.
        int match = uriMatcher.match(uri);
        switch (match) {
            case DB_NAME_VALUE_TYPE:
                String dbName = uri.getPathSegments().get(1);
                SharedPreferences prefs = getContext().getSharedPreferences(
                        dbName, 0);
                prefs.edit().clear().apply();
                break;
            case DB_VALUE_TYPE:
                getDefaultPrefs().edit().clear().apply();

                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + authority + ".item";
    }

    @SuppressLint("NewApi")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // For the default shape the file is the one PreferenceManager returns; segments after the
        // file name are not read.
        int match = uriMatcher.match(uri);
        Editor editor;
        switch (match) {
            case DB_VALUE_TYPE: {
                SharedPreferences prefs = getDefaultPrefs();

                // The listener is registered before the edit, so the writes of this very insert
                // already trigger change notifications.
                registerObserver("default_shared_preferences", prefs);
                editor = prefs.edit();
                applyValues(uri, values, editor);

                break;
            }
            case DB_NAME_VALUE_TYPE: {
                String dbName = uri.getPathSegments().get(1);

                SharedPreferences prefs = getContext().getSharedPreferences(
                        dbName, 0);

                registerObserver(dbName, prefs);

                editor = prefs.edit();
                applyValues(uri, values, editor);

                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        getContext();
        if (uriMatcher == null) {
            initUris(getContext());
        }

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Builds the notification URI from the changed key's current type. A key that was removed
        // is absent from getAll, so no notification is sent for it, nor for a cleared file (null
        // key).
        Map<String, ?> values = prefs.getAll();

        // Example: writing true to "key_pref_is_gdpr_user" finds that entry as a Boolean and
        // notifies root/key_pref_is_gdpr_user/boolean.
        String objectType = null;
        Iterator<? extends Entry<String, ?>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ?> entry = (Entry<String, ?>) iterator.next();
            if (key != null && key.equals(entry.getKey())) {
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    objectType = "integer";
                    break;
                } else if (value instanceof Float) {
                    objectType = "float";
                    break;
                } else if (value instanceof Long) {
                    objectType = "long";
                    break;
                } else if (value instanceof String) {
                    objectType = "string";
                    break;
                } else if (value instanceof Boolean) {
                    objectType = "boolean";
                    break;
                }
            }
        }

        if (objectType != null) {
            // dbName is always "" here, so changes in named files are also announced with the
            // key/type shape, without the file name.
            Uri uri = buildPathUri(getContext(), "", key, objectType);
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SharedPreferences prefs;
        int match = uriMatcher.match(uri);
        switch (match) {
            case DB_VALUE_TYPE: {
                // In the default shape, segment 0 is the key and segment 1 the type; the named
                // shape moves both behind name/file.
                String key = uri.getPathSegments().get(0);
                String type = uri.getPathSegments().get(1);

                prefs = getDefaultPrefs();
                return queryValue(prefs, uri, key, type);
            }
            case DB_NAME_VALUE_TYPE: {
                String dbName = uri.getPathSegments().get(1);
                String key = uri.getPathSegments().get(2);
                String type = uri.getPathSegments().get(3);

                prefs = getContext().getSharedPreferences(
                        dbName, 0);
                return queryValue(prefs, uri, key, type);
            }
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Read the flag from the supplied {@link Cursor} object and close the cursor.
     *
     * @param cursor the Cursor of return from a query operation.
     * @return <code>true</code> or <code>false</code>
     */
    static boolean readBoolean(Cursor cursor, boolean defValue) {
        // The provider sends booleans as 1 or 0, so any positive int reads as true. No row means
        // the key is absent, and the default is returned. The cursor is closed in both branches.
        if (cursor == null) {
            return defValue;
        }
        boolean val;
        if (cursor.moveToFirst()) {
            val = cursor.getInt(0) > 0;
        } else {
            val = defValue;
        }
        cursor.close();
        return val;
    }

    static int readInt(Cursor cursor, int defValue) {
        if (cursor == null) {
            return defValue;
        }
        int val;
        if (cursor.moveToFirst()) {
            val = cursor.getInt(0);
        } else {
            val = defValue;
        }
        cursor.close();
        return val;
    }

    static long readLong(Cursor cursor, long defValue) {
        if (cursor == null) {
            return defValue;
        }
        long val;
        if (cursor.moveToFirst()) {
            val = cursor.getLong(0);
        } else {
            val = defValue;
        }
        cursor.close();
        return val;
    }

    static String readString(Cursor cursor, String defValue) {
        if (cursor == null) {
            return defValue;
        }
        String val;
        if (cursor.moveToFirst()) {
            val = cursor.getString(0);
        } else {
            val = defValue;
        }
        cursor.close();
        return val;
    }

    private HashMap<String, Boolean> getRegisteredPrefs() {
        if (registeredPrefs == null) {
            registeredPrefs = new HashMap<String, Boolean>();
        }
        return registeredPrefs;
    }

    /**
     * Example: dbName "" with key "k" and type "long" gives root/k/long, while dbName "f" gives
     * root/name/f/k/long.
     */
    private static final Uri buildPathUri(Context context, String dbName, String valueName, String type) {
        if (contentUri == null) {
            initUris(context);
        }

        Uri.Builder builder = contentUri.buildUpon();
        if (StringUtils.isNotEmpty(dbName)) {
            builder.appendPath("name").appendPath(dbName);
        }
        builder.appendPath(valueName).appendPath(type);

        return builder.build();
    }

    /**
     * A null value removes the key. An unsupported type throws before editor.apply, so none of
     * that batch is written.
     */
    private void applyValues(Uri uri, ContentValues values, Editor editor) {
        Set<Entry<String, Object>> valueSet = values.valueSet();
        Iterator<Entry<String, Object>> it = valueSet.iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            Object val = entry.getValue();
            String name = entry.getKey();
            if (val == null) {
                editor.remove(name);
            } else if (val instanceof String) {
                editor.putString(name, ((String) val));
            } else if (val instanceof Boolean) {
                editor.putBoolean(name, ((Boolean) val));
            } else if (val instanceof Long) {
                editor.putLong(name, ((Long) val));
            } else if (val instanceof Integer) {
                editor.putInt(name, ((Integer) val));
            } else if (val instanceof Float) {
                editor.putFloat(name, ((Float) val));
            } else {
                throw new IllegalArgumentException("Unsupported type " + uri);
            }
        }
        editor.apply();
    }

    static Uri buildUri(Context context, String dbName, String valueName, String type) {
        return buildPathUri(context, dbName, valueName, type);
    }

    private SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public static PreferencesAccessor getPreferences(Context context) {
        return getNamedPreferences(context, "");
    }

    /**
     * The accessor keeps the application context, as it lives as long as the application.
     */
    public static synchronized PreferencesAccessor getNamedPreferences(Context context, String name) {
        // Accessors are cached by file name and rebuilt only when the application context differs
        // from the cached one, so repeated calls share one accessor and its listeners.
        Context appContext = context.getApplicationContext();
        PreferencesAccessor accessor = accessors.get(name);
        if (accessor == null || accessor.context != appContext) {
            accessor = new PreferencesAccessor(appContext, name);
            accessors.put(name, accessor);
        }
        return accessor;
    }

    /**
     * The single column is named after the key. An absent key gives an empty cursor, so the reader
     * falls back to its default; an unknown type throws IllegalArgumentException.
     */
    private Cursor queryValue(SharedPreferences prefs, Uri uri, String key, String type) {
        Object val = null;
        MatrixCursor cursor = new MatrixCursor(new String[]{key});
        if (!prefs.contains(key)) {
            return cursor;
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        if ("string".equals(type)) {
            val = prefs.getString(key, null);
        } else if ("boolean".equals(type)) {
            // Booleans are sent as 1 or 0 because readBoolean reads the column back with getInt.
            val = prefs.getBoolean(key, false) ? 1 : 0;
        } else if ("long".equals(type)) {
            val = prefs.getLong(key, 0);
        } else if ("integer".equals(type)) {
            val = prefs.getInt(key, 0);
        } else if ("float".equals(type)) {
            val = prefs.getFloat(key, 0F);
        } else {
            throw new IllegalArgumentException("Unsupported type " + uri);
        }
        row.add(val);

        return cursor;
    }

    private void registerObserver(String dbName, SharedPreferences prefs) {
        // Registers this provider as a listener at most once per file for the life of the provider
        // instance.
        Boolean val = getRegisteredPrefs().get(dbName);
        if (val == null) {
            getRegisteredPrefs().put(dbName, true);

            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    private static void initUris(Context context) {
        authority = context.getString(R.string.multiprocess_preferences_authority);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Example: name/f/k/boolean matches the first pattern and k/boolean the second; a
        // three-segment path matches neither, and query, insert and delete throw for it.
        uriMatcher.addURI(authority, "name/*/*/*", DB_NAME_VALUE_TYPE);
        uriMatcher.addURI(authority, "*/*", DB_VALUE_TYPE);

        contentUri = Uri.parse("content://" + authority);
    }

    /**
     * Returns the accessor's own list rather than a copy, and the observers iterate it directly.
     */
    static List getListeners(PreferencesAccessor accessor) {
        return accessor.listeners;
    }
}

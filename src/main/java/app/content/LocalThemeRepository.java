package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.data.AppAttrib;

import java.util.ArrayList;
import java.util.List;

/**
 * The last theme lists received, kept in the app's preferences for when the server can't be
 * reached.
 */
public class LocalThemeRepository {

    private static final String PREFS_NAME = "theme_lists";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public LocalThemeRepository(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String listName, List<AppAttrib> apps) {
        prefs.edit().putString(listName, gson.toJson(apps)).apply();
    }

    /**
     * An empty list when none was saved under that name.
     */
    public List<AppAttrib> load(String listName) {
        String json = prefs.getString(listName, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<AppAttrib> apps = gson.fromJson(json, new TypeToken<List<AppAttrib>>() {
        }.getType());
        return apps != null ? apps : new ArrayList<>();
    }
}

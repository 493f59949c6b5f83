/*
 * Tracks the keyboard's selected theme by storing its package, short name and internal flag in the
 * default shared preferences. It resolves that selection against the theme list from
 * ThemeManager2, loading the matching theme or a default one. After each resolution the installed
 * dictionary list is refreshed from a content provider query. Fonts and key sounds come from the
 * current theme's preferences and assets, with typefaces cached on the theme. Saving a selection
 * writes preferences first, then re-resolves if needed and posts a ThemeChangedEvent on the global
 * event bus.
 */
package app.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.common.LocaleUtils;
import app.common.ThemeRegistry;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference;
import com.privolor.sound.SoundPoolManager;
import com.privolor.ui.adapter.Font;
import com.privolor.ui.adapter.FontListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import config.AppConfig;
import theme.CustomThemeManager;
import app.lang.DictionaryFacilitator;
import app.lang.LanguageUtils;
import app.logging.CrashLogger;
import app.theme.ThemeApp;
import app.util.GlobalEventBus;
import app.util.StringUtils;

public class ThemeManager {

    /**
     * Posted on GlobalEventBus by notifyThemeChanged, carrying the theme that was resolved after a
     * selection was saved.
     */
    public static class ThemeChangedEvent {
        ThemeApp theme;

        public ThemeChangedEvent(ThemeApp theme) {
            this.theme = theme;
        }

        public ThemeApp getTheme() {
            return theme;
        }
    }

    private static ThemeManager instance;
    /**
     * Last path segment of the dictionary list URI built in queryDictionaryPreferences.
     */
    private static final String listPath = "list";

    private SharedPreferences preferences;
    /**
     * Set by findSelectedTheme, which also releases the previous theme when switching.
     */
    private ThemeApp currentTheme = null;
    private DictionaryFacilitator dictionaryHelper = new DictionaryFacilitator();

    private Context context;

    /**
     * Word list preferences from the last query, keyed by match level, description and id; a later
     * query reuses entries whose version and locale are unchanged.
     */
    private TreeMap<String, WordListPreference> wordListPreferences = new TreeMap<>();

    public ThemeManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // currentTheme is always null on a new instance, so construction always resolves and loads
        // the selected theme; preferences must already be assigned because findSelectedTheme reads
        // them.
        if (getCurrentTheme() == null) {
            findSelectedTheme();
        }
    }

    /**
     * Rebuilds LanguageUtils.dictionaries from the provider query and keeps only
     * WordListPreference entries with status 3. The message preferences returned on a failed or
     * empty query are plain Preferences, so in those cases the list ends up empty rather than
     * stale.
     */
    private void updateDictionaryList() {
        Collection<? extends Preference> list = queryDictionaryPreferences(context.getString(R.string.dictionary_pack_client_id), context);
        List<?> preferenceList = ThemeRegistry.toList(list);

        LanguageUtils.dictionaries.clear();
        if (preferenceList != null) {
            for (int i=0; i<preferenceList.size(); i++) {
                if (preferenceList.get(i) instanceof WordListPreference){
                    WordListPreference word_list = (WordListPreference)preferenceList.get(i);
                    if (word_list.status == 3){
                        LanguageUtils.dictionaries.add(word_list);
                    }
                }
            }
        }
    }

    /**
     * This utility method will create a message preference. Use this in settings
     * to display a message when a problem occurs.
     */
    private Preference createMessagePreference(final Context context, final int messageId) {
        final Preference message = new Preference(context);
        message.setTitle(messageId);
        message.setEnabled(false);
        return message;
    }

    private Collection<? extends Preference> queryDictionaryPreferences(String clientId, Context context) {
        final Uri dictionaryListUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getString(R.string.authority))
                .appendPath(clientId)
                .appendPath(listPath)
                .appendQueryParameter("protocol", "2")
                .build();

        // Queries through the field context rather than the parameter; with no field context the
        // cursor is null and the caller gets a single disabled message preference.
        Cursor cursor = this.context == null ? null : this.context.getContentResolver().query(dictionaryListUri, null, null, null, null);

        if (null == cursor) {
            final ArrayList<Preference> list = new ArrayList<>();
            list.add(createMessagePreference(context, R.string.cannot_connect_to_dict_service));
            return list;
        }
        // An empty result closes the cursor and returns a single disabled message preference.
        if (!cursor.moveToFirst()) {
            final ArrayList<Preference> list = new ArrayList<>();
            list.add(createMessagePreference(context, R.string.no_dictionaries_available));
            cursor.close();
            return list;
        }

        final String systemLocaleString = Locale.getDefault().toString();
        TreeMap<String, WordListPreference> newWordListPreferences = new TreeMap<String, WordListPreference>();
        final int idIndex = cursor.getColumnIndex("id");
        final int versionIndex = cursor.getColumnIndex("version");
        final int localeIndex = cursor.getColumnIndex("locale");
        final int descriptionIndex = cursor.getColumnIndex("description");
        final int statusIndex = cursor.getColumnIndex("status");
        final int filesizeIndex = cursor.getColumnIndex("filesize");
        do {
            final String wordListId = cursor.getString(idIndex);
            final int version = cursor.getInt(versionIndex);
            final String rawLocale = cursor.getString(localeIndex);
            final Locale locale = new Locale(rawLocale);
            final String description = cursor.getString(descriptionIndex);
            final int status = cursor.getInt(statusIndex);
            final String matchLevel = LocaleUtils.getMatchLevelSortedString(
                    LocaleUtils.getMatchLevel(systemLocaleString, rawLocale));
            final int fileSize = cursor.getInt(filesizeIndex);
            // The key starts with the match level string, so the TreeMap orders entries first by
            // how well their locale matches the system locale, then by description and id.
            final String prefKey = matchLevel + "." + description + "." + wordListId;
            final WordListPreference oldPref = newWordListPreferences.get(prefKey);
            // When two rows share a key, the later row replaces the kept one only if
            // hasPriorityOver on the kept preference returns true for the new status.
            if (null == oldPref || oldPref.hasPriorityOver(status)) {
                // Looks in the previous query's cache so that unchanged word lists keep their
                // preference object and only have their status updated.
                WordListPreference wordListPref = wordListPreferences.get(prefKey);
                if (null == wordListPref || wordListPref.version != version
                        || !wordListPref.locale.equals(locale)) {
                    // The version in the database has changed, or we don't have a preference
                    // for this wordlist yet: create a new one.
                    wordListPref = new WordListPreference(context, dictionaryHelper, clientId,
                            wordListId, version, locale, description, status, fileSize);
                } else {
                    // Same version, same locale, just update the status
                    wordListPref.setStatus(status);
                }
                newWordListPreferences.put(prefKey, wordListPref);
            }
        }
        while (cursor.moveToNext());
        // The cache is replaced wholesale below, so word lists missing from this result are
        // dropped from it.
        cursor.close();
        // Save the results of this work in the instance cache
        wordListPreferences = newWordListPreferences;
        return newWordListPreferences.values();
    }

    /**
     * Creates the instance on first use. After that, a different non-null context triggers a
     * rebuild only when either the new context or the stored one is the theme editor. Otherwise
     * the existing instance, still bound to its earlier context, is returned.
     */
    public static ThemeManager getInstance(Context contextIn) {

        if (instance == null || contextIn != null && instance.context != contextIn && (ThemeApp.isThemeEditor(contextIn) || ThemeApp.isThemeEditor(instance.context))) {

            if (instance == null) {
                Log.d(ThemeManager.class.getSimpleName(), "init because instance is null");
            } else if (contextIn != null && instance.context != contextIn) {
                Log.d(ThemeManager.class.getSimpleName(), "init because context is different ");
            }

            Log.d(ThemeManager.class.getSimpleName(), "old context = " + (instance != null ? instance.context : null) + " new context = " + contextIn);
            init(contextIn);
        }
        return instance;
    }

    /**
     * Replaces the shared instance unconditionally; the new instance resolves and loads the
     * selected theme in its constructor.
     */
    public static void init(Context context) {
        instance = new ThemeManager(context);
    }

    /**
     * Matches the prefix anywhere in the package name, not only at its start.
     */
    public static boolean isBuiltInPackage(String packageName) {
        return packageName.contains(AppConfig.BUILT_IN_PACKAGE_PREFIX);
    }

    /**
     * Reuses currentTheme when it already matches the saved package, short name and internal flag.
     * Otherwise it re-resolves from preferences before posting, so listeners receive the theme
     * that findSelectedTheme settled on.
     */
    private void notifyThemeChanged(String packageName, String shortName, boolean isInternal) {
        ThemeApp themeApp = currentTheme;
        if (currentTheme == null
                || !currentTheme.hasPackageNameAndShortnameEqualTo(packageName, shortName)
                || currentTheme.fromFile() != isInternal) {
            themeApp = findSelectedTheme();
        }
        GlobalEventBus.post(new ThemeChangedEvent(themeApp));
    }

    public SharedPreferences getThemePreferences() {
        // Without a current theme, falls back to the app's private preferences file named after
        // its package (mode 0 is MODE_PRIVATE).
        return null == currentTheme ? context.getSharedPreferences(context.getPackageName(), 0) : currentTheme.getPrefs();
    }

    /**
     * In the theme editor the theme comes from CustomThemeManager and the stored selection is
     * ignored. Otherwise the stored package, short name and internal flag must all match a theme,
     * with the flag compared to fromFile(). The default path ends in selectTheme, which saves the
     * default and calls notifyThemeChanged. Because currentTheme already matches what was saved,
     * that call posts the event without resolving again.
     */
    public ThemeApp findSelectedTheme() {
        if (ThemeApp.isThemeEditor(context)) {
            currentTheme = CustomThemeManager.getInstance().getTheme(context);
            return currentTheme;
        }
        String selectedThemePackageName = getSelectedThemePackage();
        String selectedThemeShortName = getSelectedThemeShortName();
        boolean isInternal = isSelectedThemeInternal();

        // Reloads the theme list when it is empty so the search below has candidates.
        if (ThemeManager2.getInstance().getThemes().isEmpty()) {
            ThemeManager2.getInstance().reload("findSelectedTheme");
        }

        Log.d(ThemeManager.class.getSimpleName(), "getDefaultApp " + currentTheme + " slectedThemeShortName " + selectedThemeShortName + " selectedThemePackageName " + selectedThemePackageName);
        // Iterates over a copy, so changes to the shared list during the loop do not affect it.
        for (ThemeApp theme : new ArrayList<>(ThemeManager2.getInstance().getThemes())) {
            if (theme.hasPackageNameAndShortnameEqualTo(selectedThemePackageName, selectedThemeShortName) && theme.fromFile() == isInternal) {

                // Selecting the already loaded theme skips release and reload and only refreshes
                // the dictionaries.
                if (currentTheme != null && currentTheme.equals(theme)) {
                    updateDictionaryList();
                    return currentTheme;
                }

                // The previous theme is released before the new one loads.
                if (currentTheme != null) {
                    currentTheme.release();
                }

                theme.loadTheme(context);
                updateDictionaryList();
                currentTheme = theme;
                return theme;
            }
        }

        Log.d(ThemeManager.class.getSimpleName(), "defaulting to Green Theme ");
        // No theme matched, so ThemeManager2's default theme is loaded and stored as the
        // selection.
        currentTheme = ThemeManager2.getInstance().getDefaultTheme();
        currentTheme.loadTheme(context);
        updateDictionaryList();
        selectTheme(currentTheme);
        if (currentTheme != null) {
            CrashLogger.setCustomKey("selected.theme.package", currentTheme.packageName);
        }

        return currentTheme;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Requires currentTheme. Resolves the theme font named in the theme resources under the cache
     * key 'fonts/<name>'. A file-based theme first tries its font file; then the font is read from
     * the assets of the keyboard's own context or of the theme package's context. Each failed step
     * is swallowed, so the result is Typeface.DEFAULT when nothing loads, and DEFAULT is not
     * cached.
     */
    public Typeface getCustomFontTypeface() {
        Log.d(ThemeManager.class.getSimpleName(), "getCustomFontTypeface themeFont " + currentTheme.getThemeResources().themeFont.value);

        if(currentTheme.typefaceCache.containsKey("fonts/" + currentTheme.getThemeResources().themeFont.value )){
            return currentTheme.typefaceCache.get("fonts/" + currentTheme.getThemeResources().themeFont.value );
        }
        Typeface face=Typeface.DEFAULT;

        Context themeAppContext = null;
        try {
            // A missing theme package leaves themeAppContext null, which skips the asset attempt
            // below.
            if (currentTheme.isOwnPackage(context)) {
                themeAppContext = context;
            } else {
                themeAppContext = context.createPackageContext(currentTheme.packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        }

        // A failure reading the font file falls through to the asset lookup.
        if (currentTheme.fromFile()){
            try {
                Log.d(ThemeManager.class.getSimpleName(), "font file " + currentTheme.getFontFile().getAbsolutePath());
                face = Typeface.createFromFile(currentTheme.getFontFile());
                if (face != null) {
                    currentTheme.typefaceCache.put("fonts/" + currentTheme.getThemeResources().themeFont.value, face);
                }
                Log.d(ThemeManager.class.getSimpleName(), "font file generated " + face);
                return face;
            }
            catch (Exception eee){
            }
        }

        if (themeAppContext != null) {

            try {
                face = Typeface.createFromAsset(themeAppContext.getAssets(), "fonts/" + currentTheme.getThemeResources().themeFont.value);
                if(face != null){
                    currentTheme.typefaceCache.put("fonts/" + currentTheme.getThemeResources().themeFont.value, face);
                }
            } catch (RuntimeException e) {
            }
        }

        return face;
    }

    public ThemeApp getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Requires currentTheme. Puts the theme's own font first when it has one, follows it with the
     * fixed list of bundled fonts, and marks at most one font as selected.
     */
    public List<Font> getFontList() {

        List<Font> fonts = new ArrayList<>();

        String themePackageUnencodedFontName = currentTheme.getThemeResources().themeFont.value;
        if (themePackageUnencodedFontName != null) {
            // Turns a file name into a label: for example, 'Open_Sans-Bold.ttf' becomes 'Open Sans
            // Bold.ttf' and, cut at the first '.', 'Open Sans Bold'. The name must contain a '.'.
            String fontDisplayTextSelectedList = themePackageUnencodedFontName.replace('_', ' ').replace('-', ' ');
            fontDisplayTextSelectedList = fontDisplayTextSelectedList.substring(0, fontDisplayTextSelectedList.indexOf('.'));
            fontDisplayTextSelectedList = FontListItem.buildLabel(context, fontDisplayTextSelectedList + "\n", false).toString();
            // From here on the variable holds the built label, which the selection loop below
            // matches against.
            themePackageUnencodedFontName = fontDisplayTextSelectedList;
            fonts.add(new Font(fontDisplayTextSelectedList, fontDisplayTextSelectedList).setSource(Font.Source.theme));
        }

        fonts.addAll(Arrays.asList(
                new Font(R.string.font_roboto, "Roboto-Light.ttf"),
                new Font(R.string.font_comic, "Comic_Sans_MS.ttf"),
                new Font(R.string.font_fanwood , "Fanwood_Italic.otf"),
                new Font("BalooBhaina", "BalooBhaina-Regular.ttf"),
                new Font("DavidLibre", "DavidLibre-Regular.ttf"),
                new Font("Inconsolata", "Inconsolata-Regular.ttf"),
                new Font("IndieFlower", "IndieFlower.ttf"),
                new Font("Lato", "Lato-Regular.ttf"),
                new Font("Lobster", "Lobster-Regular.ttf"),
                new Font("Lora", "Lora-Regular.ttf"),
                new Font("Montserrat", "Montserrat-Regular.ttf"),
                new Font("Modak", "Modak-Regular.ttf"),
                new Font("OpenSans", "OpenSans-Regular.ttf"),
                new Font("Pacifico", "Pacifico-Regular.ttf"),
                new Font("SourceSansPro", "SourceSansPro-Regular.ttf"),
                new Font("YatraOne", "YatraOne-Regular.ttf")
        ));

        // Holds '<source>/<label>' as written by saveDefaultFont, or is empty when nothing was
        // saved.
        String defaultFontKeyValueRaw =
                getThemePreferences().getString("default.font.key.name", "");

        // Walks the fonts in list order and stops at the first match, either with the saved
        // default or with the theme font label. Matching is by substring, so a saved value such as
        // 'local/Lato' selects any font whose label is contained in it.
        for (Font font : fonts) {
            if (!defaultFontKeyValueRaw.isEmpty() && defaultFontKeyValueRaw.contains(font.getLabel())) {
                font.setSelected(true);
                break;
            }
            if (themePackageUnencodedFontName != null) {
                String decodedFontName = themePackageUnencodedFontName;
                if (decodedFontName.contains(font.getLabel())) {
                    font.setSelected(true);
                    break;
                }
            }
        }

        return fonts;
    }

    /**
     * Picks the keyboard typeface from several sources: a font named in the theme's
     * 'config.<package>' preferences, a custom selection stored in the theme package's
     * 'pref_custom_selections', or the saved default font when custom fonts are activated. When
     * none of these applies or loads, it uses getCustomFontTypeface. Successful loads are cached
     * on the current theme under 'fonts/<name>'.
     */
    public Typeface getDefaultTypeface() {
        Log.d(ThemeManager.class.getSimpleName(), "getDefaultTypeFace IN ");

        // With no theme there is nothing to read, so a non-fatal report is recorded and the
        // platform default is returned.
        if(currentTheme == null) {
            CrashLogger.recordNonFatalMessage("no theme loaded when requesting default typeface!");
            return Typeface.DEFAULT;
        }

        Context themeAppContext = null;
        SharedPreferences externalKeyboardPreferences = null;
        // A missing theme package is logged and leaves both the package context and its selections
        // null, which disables the branches that need them.
        try {
            themeAppContext = getContext().createPackageContext(currentTheme.packageName, 0);
            externalKeyboardPreferences = themeAppContext.getSharedPreferences("pref_custom_selections", 0);
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(ThemeManager.class.getSimpleName(), "getDefaultTypeface - Could not read theme app prefs", e1);
        }

        // Read through the current theme's own context, so it is available even when the theme
        // package could not be opened.
        SharedPreferences themeAppForConfig = currentTheme.getContext().getSharedPreferences("config." + currentTheme.packageName, Context.MODE_PRIVATE);



        // A configured font is first looked up in the keyboard's own assets; if that throws, the
        // next check retries it from the theme package's assets.
        if (getContext() != null && StringUtils.isNotEmpty(themeAppForConfig.getString("font", ""))) {
            try {
                String fontPathInAssets = themeAppForConfig.getString("font", "");
                Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPathInAssets);

                if(face != null){
                    currentTheme.typefaceCache.put( "fonts/" + fontPathInAssets, face);
                }
                return face;
            } catch (Exception e) {
                Log.e(ThemeManager.class.getSimpleName(), "getDefaultTypeface - Could not read from keyboard assets", e);
            }
        }
        // The branches below run only when this condition fails, that is, when no font is
        // configured or the theme package is missing. A failed load inside any branch goes on to
        // the final getCustomFontTypeface call.
        if (themeAppContext != null && !themeAppForConfig.getString("font", "").isEmpty()) {
            try {
                String fontPathInAssets = themeAppForConfig.getString("font", "");
                Log.d(ThemeManager.class.getSimpleName(), "getDefaultTypeface() config.fontName " + fontPathInAssets);

                Typeface face = Typeface.createFromAsset(themeAppContext.getAssets(), "fonts/" + fontPathInAssets);

                if(face != null){
                    currentTheme.typefaceCache.put( "fonts/" + fontPathInAssets, face);
                }
                return face;
            } catch (Exception e) {
                Log.e(ThemeManager.class.getSimpleName(), "getDefaultTypeface - Could not read from external theme app", e);
            }
        } else if (themeAppContext != null && externalKeyboardPreferences != null && !externalKeyboardPreferences.getString("font.settings.custom.selection", "").isEmpty()) {
            String customFontName = externalKeyboardPreferences.getString("font.settings.custom.selection", "");
            Log.d(ThemeManager.class.getSimpleName(), "getDefaultTypeface() customFontName " + customFontName);
            // A failing asset load here falls through to getCustomFontTypeface.
            try {
                Typeface face = Typeface.createFromAsset(themeAppContext.getAssets(), "fonts/" + customFontName);
                if(face != null){
                    currentTheme.typefaceCache.put( "fonts/" + customFontName, face);
                }
                return face;
            } catch (RuntimeException e) {
                Log.e(ThemeManager.class.getSimpleName(), "getDefaultTypeface - Could not read custom font from theme app", e);
            }
        } else if(currentTheme.getPrefs().getBoolean("font.settings.custom.activation", false)){
            String defaultFontKeyValueRaw = getThemePreferences().getString("default.font.key.name", "");
            Log.d(ThemeManager.class.getSimpleName(), "getDefaultTypeface() fontName " + defaultFontKeyValueRaw);
            if(!defaultFontKeyValueRaw.isEmpty()) {
                String[] defaultFontKeyValue = defaultFontKeyValueRaw.split("/");
                if (defaultFontKeyValue.length == 2) {
                    String defaultFontSource = defaultFontKeyValue[0];
                    String defaultFontName = defaultFontKeyValue[1];

                    // A 'local' source returns getLocalTypeface directly, which may be null when
                    // the asset is missing; a 'theme' source with a theme font uses
                    // getCustomFontTypeface.
                    if(defaultFontSource.equals(Font.Source.local.name())){
                        // get the typeface from local
                        return getLocalTypeface(defaultFontName);

                    } else if(defaultFontSource.equals(Font.Source.theme.name())
                            && currentTheme != null
                            && currentTheme.getThemeResources().themeFont.value != null){
                        return getCustomFontTypeface();
                    }

                }
            }
        }

        // Fallback for every path that did not return, including failed loads in the branches
        // above.
        return getCustomFontTypeface();
    }

    /**
     * Defaults to AppConfig.DEFAULT_THEME_PACKAGE when nothing was saved.
     */
    public String getSelectedThemePackage() {
        return preferences.getString("selected.theme.package", AppConfig.DEFAULT_THEME_PACKAGE);
    }

    public String getSelectedThemeShortName() {
        return preferences.getString("selected.theme.shortname", "wave.keyboard.green");
    }

    /**
     * Reads the theme's 'sound_tag' preference as a SoundDef name. The default is
     * SoundCurrentTheme when the theme has its own sound, otherwise SoundDefault. A stored name
     * that is no longer a SoundDef constant makes valueOf throw, and the default name is used
     * instead.
     */
    public SoundPoolManager.SoundDef getSoundDef() {
        SoundPoolManager.SoundDef defaultSound = SoundPoolManager.SoundDef.SoundDefault;
        ThemeApp theme = getCurrentTheme();
        if(theme == null) {
            return SoundPoolManager.SoundDef.SoundDefault;
        }
        String defaultSoundName = theme.hasSound(context)? SoundPoolManager.SoundDef.SoundCurrentTheme.name() : SoundPoolManager.SoundDef.SoundDefault.name();
        String soundName = currentTheme.getPrefs().getString("sound_tag", defaultSoundName);

        try {
            defaultSound = SoundPoolManager.SoundDef.valueOf(soundName);
        } catch (Exception e) {
            Log.e(ThemeManager.class.getSimpleName(), "Sound name probably changed " + defaultSoundName);
            defaultSound = SoundPoolManager.SoundDef.valueOf(defaultSoundName);
        }

        return defaultSound;
    }

    /**
     * Requires currentTheme, whose cache is shared with the other font lookups. Loads
     * 'fonts/<name>' from the keyboard's own assets and returns null, not Typeface.DEFAULT, when
     * the asset cannot be read.
     */
    public Typeface getLocalTypeface(String fontName) {

        if(currentTheme.typefaceCache.containsKey("fonts/" + fontName)){
            return currentTheme.typefaceCache.get("fonts/" + fontName);
        }
        Typeface face=null;


        try {
            face = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        } catch (RuntimeException e) {
        }

        if(face != null){
            currentTheme.typefaceCache.put("fonts/" + fontName, face);
        }
        return face;
    }

    /**
     * Lists installed themes as '?local=' followed by their last package segments, joined with
     * commas and sorted by that segment. For example, themes 'a.b.ocean' and 'x.y.forest' give
     * '?local=forest,ocean'. Returns an empty string when no theme qualifies.
     */
    public String buildThemeQueryParams() {
        List<String> params = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer("?local=");
        boolean hasAppTheme = false;

        List<ThemeApp> themesList = new ArrayList<>(ThemeManager2.getInstance().getThemes());

        Collections.sort(themesList, new Comparator<ThemeApp>() {
            @Override
            public int compare(ThemeApp themeA, ThemeApp themeB) {
                String packageNameA = themeA.packageName.substring(themeA.packageName.lastIndexOf(".") + 1);
                String packageNameB = themeB.packageName.substring(themeB.packageName.lastIndexOf(".") + 1);
                return packageNameA.compareTo(packageNameB);
            }
        });

        for (int i = 0; i < themesList.size(); ++i) {
            ThemeApp appTheme;
            try {
                appTheme = themesList.get(i);
            } catch (IndexOutOfBoundsException e) {
                CrashLogger.recordException(e);
                break;
            }

            // Built-in packages and the two fixed short names are skipped. Every other theme sets
            // hasAppTheme, even when the marker check below leaves its segment out of params, so
            // the result can be '?local=' with nothing after it.
            boolean isBuiltIn = isBuiltInPackage(appTheme.packageName);
            if (!isBuiltIn && !"wave.keyboard.green".equals(appTheme.shortName) && !"wave.keyboard.white".equals(appTheme.shortName)) {
                String entry = appTheme.packageName.substring(appTheme.packageName.lastIndexOf(".") + 1);

                if(!entry.contains("getjar")) {
                    params.add(entry);
                }
                hasAppTheme = true;

            }
        }

        if (!hasAppTheme) {
            return "";
        }

        stringBuffer.append(TextUtils.join(",", params));

        return stringBuffer.toString();
    }

    /**
     * Check whether the selected theme was stored as loaded from a file
     * @return the stored flag of the selected theme
     */
    public boolean isSelectedThemeInternal() {
        // False when no selection has been saved yet.
        return preferences.getBoolean("selected.theme.isinternal", false);
    }

    /**
     * Stores '<source>/<label>' in the theme preferences; getDefaultTypeface later splits it on
     * '/', and getFontList matches labels against it.
     */
    public void saveDefaultFont(Font font) {
        getThemePreferences().edit().putString("default.font.key.name", font.getSource() + "/" + font.getLabel()).apply();
    }


    /**
     * The fromFile() value is saved as the internal flag, which findSelectedTheme later compares
     * back against fromFile().
     */
    public void selectTheme(ThemeApp theme) {
        saveSelectedTheme(theme.packageName, theme.shortName, theme.fromFile());
    }

    public void saveSelectedTheme(String packageName, String shortName, boolean isInternal) {

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so findSelectedTheme, reached through notifyThemeChanged below, already reads the new
        // values.
        preferences.edit().putString("selected.theme.package", packageName)
                .putString("selected.theme.shortname", shortName)
                .putBoolean("selected.theme.isinternal", isInternal)
                .apply();

        notifyThemeChanged(packageName, shortName, isInternal);
    }
}

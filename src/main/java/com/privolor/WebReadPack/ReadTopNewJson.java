/*
 * Parses JSON arrays of theme entries into AppAttrib lists and keeps them on one lazily created
 * shared instance, which also indexes every parsed entry by package name in appMap. Data enters
 * through callbackFxn, which parses a string payload, or through a direct generateList call with a
 * Source. generateList stores the list in topTheme, newTheme or deepLinkTheme and posts a
 * ThemeDataRefreshEvent. Lookups try appMap first and fall back to scanning the tab's list, while
 * getNextApp and getPreviousApp walk the list named by a theme's source.
 */
package com.privolor.WebReadPack;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.privolor.data.AppAttrib;
import com.privolor.data.PackageName;

import org.json.simple.parser.JSONParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.logging.CrashLogger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import app.util.GlobalEventBus;

/*
 * ReadTopNewJson
 *
 * The purpose of this class is to read the JSON files for top and new apps.
 *
 * Whenever there is some activity that needs to use that data,
 * it can make sure it's loaded before attempting to use
 */
public final class ReadTopNewJson implements Callback
{
    /**
     * Both stay null until generateList stores a list for NEW or TOP, and allSourcesLoaded checks
     * only these two.
     */
    public List<AppAttrib> newTheme;
    public List<AppAttrib> topTheme;

    /**
     * Receives any list stored with a Source other than TOP or NEW, including the INVALID-tagged
     * lists parsed in callbackFxn.
     */
    public List<AppAttrib> deepLinkTheme;


    //theme map
    public HashMap<String, AppAttrib> appMap;

    /**
     * Each parsed AppAttrib carries its Source, and only TOP and NEW are navigated by getNextApp
     * and getPreviousApp.
     */
    public enum Source
    {
        NEW,
        TOP,
        DEEPLINK,
        INVALID
    }


    // PRIVATE DATA
    private static ReadTopNewJson _instance     = null;
    private static final String TAG             = "ReadTopNewJson";

    // internal events
    private static final String EVENT_INTERNAL_CALLBACK_STRING = "EVENT_INTERNAL_CALLBACK_STRING";


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ReadTopNewJson GetInstance()
    {
        if(_instance == null)
            _instance = new ReadTopNewJson();

        return _instance;
    }

    /**
     * True once both the NEW and TOP lists have been stored, even if either is empty;
     * deepLinkTheme is not checked.
     */
    public boolean allSourcesLoaded()
    {
        return !(newTheme == null || topTheme == null );
    }

    /*
     * callbackFxn(x,y,z)
     * callback fxn that is called when asynchronous events/timers are ready
     */
    @Override
    public void callbackFxn(String event_name, Object... params)
    {
        // handle JSON data as string
        if(event_name.equals("CacheMemDiskNet.EVENT_DELAYED_READ") || event_name.equals(EVENT_INTERNAL_CALLBACK_STRING))
        {
            // Only the first parameter is used; a payload that is not a String, or is empty, is
            // ignored.
            if (params.length > 0)
            {
                // cast param as string and parse it
                if(params[0] instanceof String)
                {
                    String s = (String) params[0];
                    if (s != null && s.length() > 0)
                    {
                        try
                        {
                            // parse JSON as Array of JSON Objects
                            JSONParser jp = new JSONParser();
                            // The payload must be a top-level JSON array, or the cast fails and
                            // the exception is recorded; the parsed list is tagged INVALID, so it
                            // ends up in deepLinkTheme.
                            JSONArray arr = (JSONArray) jp.parse(s);
                            generateList(arr, Source.INVALID);
                        }
                        catch (Exception e)
                        {
                            // unparsed JSON
                            CrashLogger.recordException(e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Carries no data; subscribers only learn that a list field was just replaced and should
     * re-read it.
     */
    public static class ThemeDataRefreshEvent {

    }

    /**
     * If generate throws, for example on an element without a shortname, nothing is stored, no
     * event is posted and null is returned.
     */
    public List<AppAttrib> generateList(JSONArray arr, Source listType)
    {
        // put apps data into appInfo group
        List<AppAttrib> myList=null;

        try {
            myList = generate(arr, listType);

            if (appMap == null)
                appMap = new HashMap<>();

            // Entries are merged, not replaced, so entries from earlier lists stay in appMap and a
            // package name seen again maps to the most recently parsed entry.
            generateMap(appMap, myList);

            // A null listType throws here and is caught below, after appMap has already been
            // updated.
            if (listType.equals(Source.TOP)) {
                topTheme = myList;

            } else if (listType.equals(Source.NEW)) {
                newTheme = myList;

            } else {
                deepLinkTheme = myList;
            }

            // Posted only after the field is assigned, so handlers see the new list.
            GlobalEventBus.getBus().post(new ThemeDataRefreshEvent());
        } catch(Exception e)
        {
            CrashLogger.recordException(e);
        }

        return myList;
    }

    /**
     * Null items and items without a package name are skipped; for duplicate package names the
     * later item in the list wins.
     */
    private void generateMap(HashMap<String, AppAttrib> map, List<AppAttrib> list)
    {
        for (AppAttrib item : list) {
            if(item != null &&item.packageName!= null) {
                map.put(item.packageName, item);
            }
        }
    }

    /**
     * Builds one AppAttrib per array element, in array order, with no deduplication. Each element
     * must be a JSON object with a string shortname, otherwise a ClassCastException or
     * NullPointerException propagates to the caller.
     */
    public static List<AppAttrib> generate(JSONArray arr, Source listType)
    {
        List<AppAttrib> myList = new ArrayList<>();

        Iterator iterator = arr.iterator();
        while(iterator.hasNext())
        {
            AppAttrib temp  = new AppAttrib();
            JSONObject obj  = (JSONObject)iterator.next();

            // a short name without a dot gets the default theme package prefix
            String short_name       = (String) obj.get("shortname");
            temp.shortname          = short_name;
            // Example: shortname "neon" becomes "com.privolor.keyboard.theme.neon", while "x.neon"
            // is used unchanged as the package name.
            if (short_name.contains(".")){
                temp.packageName        = short_name;
            }else{
                temp.packageName        = "com.privolor.keyboard.theme." + short_name;
            }
            temp.cover              = (String) obj.get("cover");
            temp.preview            = (String) obj.get("preview");
            temp.title              = (String) obj.get("title");

            JSONArray tempscreens   = (JSONArray) obj.get("screens");
            if(tempscreens != null)
            {
                Iterator screenIterator = tempscreens.iterator();
                temp.screens = new ArrayList<>(tempscreens.size());
                while(screenIterator.hasNext())
                    temp.screens.add((String) screenIterator.next());
            }

            temp.categ              = (String) obj.get("categ");

            // rating must be a JSON string; a JSON number fails the cast, and a missing or
            // non-numeric value fails the parse, each falling back to 4.5.
            try {temp.rating        = Float.valueOf((String) obj.get("rating"));}
            catch(Exception e)
            {
                CrashLogger.recordException(e);
                temp.rating     = 4.5f;
                e.printStackTrace();
            }

            // Same rule as rating, with a fallback of 1.0.
            try{temp.popularity     = Float.valueOf((String) obj.get("popularity"));}
            catch(Exception e)
            {
                CrashLogger.recordException(e);
                temp.popularity = 1.0f;
                e.printStackTrace();
            }

            temp.source             = listType;
            temp.paired_livewallpaper= (String) obj.get("paired_livewallpaper");
            temp.paired_keyboard    = (String) obj.get("paired_keyboard");
            temp.icon               = (String) obj.get("icon");
            temp.paired_keyboard_video    = (String) obj.get("paired_keyboard_video");

            // These optional fields are assigned only when their key exists, so otherwise they
            // keep whatever value AppAttrib starts with.
            if (obj.containsKey("video_url")) {
                temp.video_url =(String) obj.get("video_url");
            }

            if (obj.containsKey("preview_video")) {
                temp.preview_video = (String) obj.get("preview_video");
            }

            if (obj.containsKey("preview_por")) {
                temp.preview_por = (String) obj.get("preview_por");
            }

            // String.valueOf accepts both a JSON number and a string, so 3 and "3" both give 3;
            // values such as "2.5", a null value or an out-of-int-range number leave price
            // unchanged.
            if (obj.containsKey("price")) {
              try {
                  temp.price = Integer.parseInt(String.valueOf(obj.get("price")));
              }catch (NumberFormatException nfe){

              }
            }

            if (obj.containsKey("id")) {
                temp.id =(String) obj.get("id");
            }

            if (obj.containsKey("resource")) {
                temp.resource =(String) obj.get("resource");
            }


            myList.add(temp);
        }

        return myList;

    }


    /**
     * Maps a JSON array directly onto AppAttrib fields by name, skipping generate's
     * package-prefix, rating and popularity handling; returns null when parsing throws.
     */
    public static List<AppAttrib> getWithGson(String response)
    {
        Gson gson = new GsonBuilder().create();
        List<AppAttrib> readMessages = new ArrayList<>();
        try {
            Type messageListType = new TypeToken<ArrayList<AppAttrib>>() {
            }.getType();
            return gson.fromJson(response, messageListType);
        }catch (Exception e){

        }
        return null;
    }



    /**
     * Returns null at once if no list has been parsed yet. On an appMap miss it records the miss,
     * then scans topTheme for tab 1 or newTheme for tab 0; any other id, such as the -1 used by
     * the one-argument overload, skips the scan.
     */
    public static AppAttrib getThemeAllSources(int forTabId,PackageName packageName) {
        if(GetInstance().appMap == null)
            return null;

        AppAttrib theme = GetInstance().appMap.get(packageName.value);

        if (theme != null)
            return theme;

        CrashLogger.recordException(new RuntimeException("did not find wholeThemeReset "+packageName.value +" in appMap for tab "+forTabId));

       // tab 1 holds the top themes, tab 0 the new themes
       if (forTabId == 1) {
           if (GetInstance().topTheme == null) {
               CrashLogger.recordException(new RuntimeException("topTheme "+packageName.value +" is null for tab "+forTabId));

               Log.d("ReadTopNewJson", "topTheme is null");
           } else {
               for (AppAttrib listedTheme : GetInstance().topTheme) {
                   if (listedTheme.packageName.equals(packageName.value)) {
                       return listedTheme;
                   }
               }
           }
       } else if (forTabId == 0) {
           if (GetInstance().newTheme == null) {
               CrashLogger.recordException(new RuntimeException("newTheme "+packageName.value +" is null for tab "+forTabId));

               Log.d("ReadTopNewJson", "newTheme is null");
           } else {
               for (AppAttrib listedTheme : GetInstance().newTheme) {
                   if (listedTheme.packageName.equals(packageName.value)) {
                       return listedTheme;
                   }
               }
           }
       }

        CrashLogger.recordException(new RuntimeException("wholeThemeReset "+packageName.value +" not found for tab "+forTabId));

        // Always null here, because a non-null theme already returned above.
        return theme;
    }
    public static AppAttrib getThemeAllSources(PackageName packageName) {
        return getThemeAllSources(-1,packageName);
    }

    /**
     * Matches package names exactly, returning on the first hit.
     */
    private boolean containedInList(List<AppAttrib> list, String pn) {
        if(list == null)
            return false;

        for (AppAttrib theme: list) {
            if (theme.packageName.equals(pn))
                return true;
        }
        return false;
    }

    /**
     * newTheme is checked before topTheme, so a package in both resolves to newTheme; a package in
     * neither also gets newTheme, which may be null.
     */
    public List<AppAttrib> getContainingListForPackageName(String pn) {
        if (containedInList(newTheme,pn))
            return newTheme;
        if (containedInList(topTheme,pn))
            return topTheme;

        Log.d(TAG, "getContainingListForPackageName default :( ");

        return newTheme;
    }

  /*
    getNextApp|getPreviousApp|
    return the neighbour of the given theme in the list of its source,
    or null if there is none
   */
    public AppAttrib getNextApp(AppAttrib currentTheme)
    {
        // Matches by shortname and uses the first hit. Example: topTheme [a, b, c] gives c for b
        // and null for c; DEEPLINK and INVALID sources fall through to null, and a list that is
        // still null throws.
        switch (currentTheme.source)
        {
            case TOP:
                for (int i=0; i<topTheme.size();i++)
                {
                    if (currentTheme.shortname.equals(topTheme.get(i).shortname))
                    {
                        if (i < topTheme.size() - 1) {
                            return topTheme.get(i + 1);
                        }else
                            return null;
                    }
                }
                break;

            case NEW:
                for (int i=0; i<newTheme.size();i++)
                {
                    if (currentTheme.shortname.equals(newTheme.get(i).shortname))
                    {
                        if (i< newTheme.size() - 1) {
                            return newTheme.get(i + 1);
                        }else
                            return null;
                    }
                }
                break;
        }

        return null;
    }

    public AppAttrib getPreviousApp(AppAttrib currentTheme)
    {
        switch (currentTheme.source)
        {
            case TOP:
                for (int i=0; i<topTheme.size();i++)
                {
                    if (currentTheme.shortname.equals(topTheme.get(i).shortname))
                    {
                        // A match at index 0 does not end the loop, so a later entry with the same
                        // shortname can still yield its predecessor. Example: [a, b, c] gives a
                        // for b and null for a.
                        if (i > 0) {
                            return topTheme.get(i - 1);
                        }
                    }
                }
                break;

            case NEW:
                for (int i=0; i<newTheme.size();i++)
                {
                    if (currentTheme.shortname.equals(newTheme.get(i).shortname))
                    {
                        if (i>0) {
                            return newTheme.get(i - 1);
                        }
                    }
                }
                break;
        }

        return null;
    }


    /**
     * Adds entries to appMap only; no list field changes and no refresh event is posted, so
     * next/previous navigation does not see them.
     */
    public void updateAppMap(List<AppAttrib> ls)
    {
        if (appMap == null)
            appMap = new HashMap<>();

        generateMap(appMap,ls);

    }
}

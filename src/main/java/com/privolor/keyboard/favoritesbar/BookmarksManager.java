/*
 * Stores the favorites bar's bookmark list in default SharedPreferences under "saved_bookmarks",
 * as Gson JSON of a holder object. loadBookmarks returns four predefined entries until a list has
 * been saved. saveBookmarks writes the whole list back each time. One shared instance is reached
 * through getInstance.
 */
package com.privolor.keyboard.favoritesbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.privolor.keyboard.R;

import java.io.Serializable;
import java.util.ArrayList;

public class BookmarksManager {

    private static BookmarksManager instance;

    /**
     * Wraps the list so the stored JSON is an object with a single "bookmarks" array, which
     * loadBookmarks reads back through the same class.
     */
    public class SavedBookmarksHolder implements Serializable {

        public ArrayList<BookmarkEntry> getBookmarks() {
            return bookmarks;
        }

        public void setBookmarks(ArrayList<BookmarkEntry> bookmarks) {
            this.bookmarks = bookmarks;
        }

        public ArrayList<BookmarkEntry> bookmarks;
    }

    private BookmarksManager() {

    }

    public static BookmarksManager getInstance() {
        if(instance==null)
            instance = new BookmarksManager();
        return instance;
    }

    /**
     * The order here is the order of the first tiles in the grid: Youtube, Google, Yahoo, Amazon.
     */
    public ArrayList<BookmarkEntry> getPredefinedBookmarks() {
        ArrayList<BookmarkEntry> list = new ArrayList<>();
        list.add(PredefinedBookmark.YOUTUBE.toBookmark());
        list.add(PredefinedBookmark.GOOGLE.toBookmark());
        list.add(PredefinedBookmark.YAHOO.toBookmark());
        list.add(PredefinedBookmark.AMAZON.toBookmark());
        return list;
    }

    /**
     * When nothing is stored, the default "" selects the predefined list. That list is built fresh
     * and not saved, so every load returns new entries until saveBookmarks runs once.
     */
    public ArrayList<BookmarkEntry> loadBookmarks(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String serializedBookmarks = prefs.getString("saved_bookmarks", "");
        if(serializedBookmarks.equals("")) { //first time initialized
            return getPredefinedBookmarks();
        }

        Gson gson = new Gson();
        // Gson fills the holder's bookmarks field from the stored array and returns that new list.
        return gson.fromJson(serializedBookmarks, SavedBookmarksHolder.class).getBookmarks();
    }

    public void saveBookmarks(ArrayList<BookmarkEntry> bookmarks, Context context) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        SavedBookmarksHolder saved = new SavedBookmarksHolder();
        saved.setBookmarks(bookmarks);
        String serializedBookmarks = gson.toJson(saved);
        editor.putString("saved_bookmarks", serializedBookmarks);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadBookmarks call right after sees the new list.
        editor.apply();
    }

    enum PredefinedBookmark {
        YOUTUBE("Youtube", "http://www.youtube.com", R.drawable.youtube),
        GOOGLE("Google", "http://www.google.com", R.drawable.google),
        YAHOO("Yahoo", "http://www.yahoo.com", R.drawable.yahoo),
        AMAZON("Amazon", "http://www.amazon.com", R.drawable.amazon);

        public String title;
        public String url;
        public int iconRes;

        PredefinedBookmark(String title, String url, int iconRes) {
            this.title = title;
            this.url = url;
            this.iconRes = iconRes;
        }

        BookmarkEntry toBookmark() {
            BookmarkEntry bm = new BookmarkEntry();
            bm.setDomain(this.title);
            bm.setTitle(this.url);
            bm.initial = this.title.substring(0, 1);
            return bm;
        }
    }
}

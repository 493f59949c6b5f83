/*
 * Derives a display domain and one-letter initial from a bookmark URL, picks a random color string
 * from FavoritesAdapter.colors on each setTitle, and maps the title to a predefined icon.
 */
package com.privolor.keyboard.favoritesbar;

import java.net.URI;
import java.util.ArrayList;
import java.util.Random;

public class BookmarkEntry {

  public String title;
  public String suggestedTitle;
  public String domain;
  public String initial = "w";

  /**
   * domain must be non-null and non-empty, or substring throws.
   */
  private void updateInitial(){
    initial = domain.substring(0,1);
  }
  private void chooseRandomColor() {
    Random rand = new Random();
    ArrayList<String> colors = FavoritesAdapter.colors;
    suggestedTitle = colors.get(rand.nextInt(colors.size() + 0) + 0);
  }

  public int getPredefinedId(){
    BookmarksManager.PredefinedBookmark[] predefined = BookmarksManager.PredefinedBookmark.values();
    for (BookmarksManager.PredefinedBookmark predefinedBookmark : predefined) {
      // Returns the icon of the first predefined bookmark whose url equals the title; 0 means no
      // match.
      if(predefinedBookmark.url.equals(title)) return predefinedBookmark.iconRes;
    }
    return 0;
  }

  public void setTitle(String title) {
    this.title = title;
    chooseRandomColor();
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setUrl(String url){
    String post = "bookmark";
    // Only input containing "http" or "www" is parsed as a URI; other input becomes the domain
    // directly, minus a leading "m.".
    if (url.contains("http") || url.contains("www")) {
      try {
        URI uri = new URI(url);
        String host = uri.getHost();
        if (host.startsWith("www.")) {
          post = host.substring(4);
        } else {
          post = host;
        }
        domain = post;
        updateInitial();
      } catch (Exception e) {

        // Reached on a parse failure or a null host; post stays "bookmark", so the check below
        // just calls updateInitial.
        if (url.startsWith("www.")) {
          domain = url.substring(4);
        } else {
          domain = url;
        }
      }
      if(post.startsWith("m.")){
        domain = post.substring(2);
        updateInitial();
      }else
      updateInitial();
    }else{
      if(url.startsWith("m.")){
        domain = url.substring(2);
        updateInitial();
      }else {
        domain = url;
        updateInitial();
      }
    }
  }
}

/*
 * Serializable wrapper for one list of gif elements; the list stays null until setGifs is called.
 */
package com.privolor.keyboard.giphy;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedGiphyHolder implements Serializable {
  public ArrayList<GiphyModel.GifElement> gifs;

  public ArrayList<GiphyModel.GifElement> getGifs() {
    return gifs;
  }

  public void setGifs(ArrayList<GiphyModel.GifElement> gifs) {
    this.gifs = gifs;
  }
}

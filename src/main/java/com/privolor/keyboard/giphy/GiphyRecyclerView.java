/*
 * Horizontally scrolling list of gifs backed by a GiphyAdapter, filled through setGifs.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GiphyRecyclerView extends RecyclerView {
  GiphyAdapter adapter;
  Context context;

  /**
   * Only this constructor builds the adapter. The three-argument one leaves adapter null until
   * setGifs creates it.
   */
  public GiphyRecyclerView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    this.context = context;
    setupAdapter();
  }

  public GiphyRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    this.context = context;
  }

  /**
   * Each call builds a fresh adapter and horizontal layout manager, replacing any earlier adapter
   * and its items.
   */
  public void setupAdapter() {
    adapter = new GiphyAdapter(context);
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    setAdapter(adapter);
  }

  public void setGifs(List<GiphyModel.GifElement> gifs) {
    // Covers the three-argument constructor, which never builds the adapter.
    if (adapter == null) setupAdapter();
    adapter.setGifs(gifs);
    // Full refresh: every row is rebound, with no per-item change animations.
    adapter.notifyDataSetChanged();
  }
}

/*
 * Search bar for the GIF panel: a submitted query is stored in static fields of
 * WholeGiphyAndStickersView and the panel is then hidden through InputViewController, while the
 * back button only hides the panel. updateHint also posts the field on GlobalEventBus as a
 * SearchFieldEvent.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import app.util.GlobalEventBus;

public class GiphyEditText extends RelativeLayout implements View.OnClickListener {

  EditText searchEditText;
  ImageView searchButton, backButton;
  Context context;

  public GiphyEditText(Context context, AttributeSet params) {
    super(context, params);
    this.context = context;
    initViews();
  }

  private void initViews() {
    inflate(context, R.layout.giphy_edittext_layout, this);
    searchEditText = (EditText) findViewById(R.id.edittextgifsearch);
    // Tags pick the onClick branch, 2 for back and 3 for search; the field itself gets no click
    // listener here.
    searchEditText.setTag(1);
    searchButton = (ImageView) findViewById(R.id.searchGifs);
    searchButton.setTag(3);
    searchButton.setOnClickListener(this);
    backButton = (ImageView) findViewById(R.id.back_button_search_giphy);
    backButton.setTag(2);
    backButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Every clicked view must carry an Integer tag; without one the unboxing fails.
    int buttonTag = (Integer) v.getTag();
    switch (buttonTag) {
      case 2:
        InputViewController.getInstance().hideGiphyPanel();
        break;
      case 3:
        String query = searchEditText.getText().toString();
        // Queries under two characters are not searched, but the panel is still hidden. Spaces
        // become '+', e.g. "happy cat" becomes "happy+cat", and the field is cleared after the
        // query is saved.
        if (query.length() >= 2) {
          query = query.replace(" ", "+");
          startSearch(query);
          searchEditText.setText("");
        }
        InputViewController.getInstance().hideGiphyPanel();
        break;
    }
  }

  private void startSearch(String query) {
    // The search is handed off rather than run: the pending query and the flag are left for
    // WholeGiphyAndStickersView to read.
    WholeGiphyAndStickersView.pendingQuery = query;
    WholeGiphyAndStickersView.pendingSearchTab = true;
    InputViewController.getInstance().hideGiphyPanel();
  }

  public void clearText() {
    TextView tv = searchEditText;
    if (tv != null) tv.setText("");
  }

  public void updateHint(String s) {
    // Posted on every call, before the hint changes; only "GIPHY" and "STICKERS" set a hint, shown
    // small and italic through Html.fromHtml.
    LatinIME.SearchFieldEvent searchFieldEvent = new LatinIME.SearchFieldEvent(searchEditText);
    GlobalEventBus.getBus().post(searchFieldEvent);
    if (s.equals("GIPHY")) searchEditText.setHint(Html.fromHtml("<small><i>" + getResources().getString(R.string.hint_search_gif) + "</i></small>"));
    if (s.equals("STICKERS")) searchEditText.setHint(Html.fromHtml("<small><i>" + getResources().getString(R.string.hint_search_stickers) + "</i></small>"));
  }
}

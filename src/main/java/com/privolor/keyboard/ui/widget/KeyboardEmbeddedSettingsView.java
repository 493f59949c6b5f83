/*
 * Settings page variant of the card grid: it supplies the settings cards and the settings banner
 * placement. It rebinds on premium-app data and each time it turns visible, and rebuilds the
 * adapter on a global reinit or a saved keyboard resize.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privolor.ad.FacebookQMBannerId;
import com.privolor.data.ConfigResponse;
import com.privolor.data.SettingsCard;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.ui.widget.CardAdapter;

import java.util.List;

import app.events.Subscribe;

public class KeyboardEmbeddedSettingsView extends KeyboardEmbeddedCardGridView {

  public KeyboardEmbeddedSettingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyboardEmbeddedSettingsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected String getAdUnitId() {
    return FacebookQMBannerId.QM_Settings_Banner.getPlacementId();
  }

  @Override
  protected List<CardAdapter.CardItem> getCards() {
    return SettingsCard.getActiveElements();
  }

  @Override
  protected String getAdTag() {
    return FacebookQMBannerId.QM_Settings_Banner.name();
  }

  @Subscribe
  public void onPremiumApp(ConfigResponse.PremiumApp e) {
    if (e.hasData()) {
      refresh();
    }
  }

  @Subscribe
  public void onReinit(ReinitEvent event) {
    // Only global reinits rebuild here; other types are ignored.
    if (event.getType().equals(ReinitEvent.Type.global)) {
      reinitAdapter();
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    // The parent call runs first, so the banner may already be created when the refresh below
    // runs.
    super.onVisibilityChanged(changedView, visibility);
    if (visibility == View.VISIBLE) {
      Log.d("KESettingsView", "turning visible, refreshing adapter ");
      refresh();
    }
  }

  /**
   * A saved resize rebuilds the adapter with a new card list and footer padding.
   */
  @Subscribe
  public void resize(ResizeKeyboard.ResizeSavedEvent event) {
    reinitAdapter();
  }

}

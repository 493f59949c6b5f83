/*
 * Social page of the card grid: it shows the active social cards in two rows and no banner.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.privolor.data.SocialCard;
import com.privolor.ui.widget.CardAdapter;

import java.util.List;

public class KeyboardEmbeddedSocialView extends KeyboardEmbeddedCardGridView {

  public KeyboardEmbeddedSocialView(Context context) {
      super(context);
  }

  public KeyboardEmbeddedSocialView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyboardEmbeddedSocialView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected String getAdUnitId() {
    // A null id stops the parent from ever creating a banner for this page.
    return null;
  }

  @Override
  protected List<CardAdapter.CardItem> getCards() {
    return SocialCard.getActiveElements();
  }

  @Override
  protected int getColumnCount() {
    // Two spans turn on the spacing decoration and give footer padding once there are more than 8
    // cards.
    return 2;
  }
}

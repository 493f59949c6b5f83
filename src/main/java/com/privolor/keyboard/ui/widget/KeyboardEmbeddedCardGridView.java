/*
 * Builds a keyboard menu page as a sideways-scrolling card grid with an optional banner, where
 * subclasses supply the cards, the span count and the banner placement. Every constructor runs
 * setupViews. setupViews puts an ad container at the top and a RecyclerView below it, then fills
 * the adapter from getCards. A banner is created on the first visible state when getAdUnitId is
 * non-null, and its error, load and click callbacks go to AdManager tagged with getAdTag. The view
 * registers on the global event bus when built and on attach, and unregisters on detach, which is
 * how subclasses receive their @Subscribe events.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.privolor.ad.AdCallback;
import com.privolor.ad.AdManager;
import com.privolor.keyboard.R;
import com.privolor.ui.widget.CardAdapter;

import java.util.List;

import ui.qob.SpacingItemDecoration;
import app.util.GlobalEventBus;

public abstract class KeyboardEmbeddedCardGridView extends RelativeLayout {

  /**
   * Replaced by reinitAdapter; refresh only asks the current instance to rebind its existing
   * items.
   */
  private CardAdapter adapter;

  private LinearLayout adContainer;
  private RecyclerView recyclerView;
  /**
   * Null until onVisibilityChanged first sees a visible state; it is never reset, so each view
   * builds and loads at most one banner.
   */
  private AdView adView;

  public KeyboardEmbeddedCardGridView(Context context) {
    super(context);
    setupViews();
  }

  public KeyboardEmbeddedCardGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  public KeyboardEmbeddedCardGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews();
  }

  private CardAdapter createAdapter(List<CardAdapter.CardItem>  elements) {
    int footerSpacing = 0;
    // Footer padding is added only when there are more cards than four per span; with 2 spans, 9
    // cards pass (9 > 8) and get padding_xxlarge, while 8 cards get 0.
    if (elements.size() > getColumnCount() * 4) {
      footerSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.padding_xxlarge);
    }
    return new CardAdapter(elements, footerSpacing);
  }

  protected abstract String getAdUnitId();

  /**
   * When false, the banner skips the top container and is instead pinned to the bottom of this
   * layout, drawn over the grid because it is added after the full-size RecyclerView.
   */
  protected boolean shouldShowAd() {return false;}

  protected abstract List<CardAdapter.CardItem> getCards();

  /**
   * Sent as the placement tag in every AdManager report from the banner listener.
   */
  protected String getAdTag() {
    return "";
  }

  protected int getColumnCount() {
    return 1;
  }

  /**
   * Runs from every constructor, so subclass getCards and getColumnCount are already called during
   * construction.
   */
  protected void setupViews() {

    setBackgroundColor(getResources().getColor(R.color.keyboard_menu_page_bg_color));

    adContainer = new LinearLayout(getContext());
    adContainer.setId(R.id.ad_unit_container);
    LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(CENTER_HORIZONTAL);
    addView(adContainer, lp);

    recyclerView = new RecyclerView(getContext());

    LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // While the ad container is empty it wraps to zero height, so the grid starts at the top; a
    // banner added there pushes the cards down.
    lp2.addRule(RelativeLayout.BELOW, R.id.ad_unit_container);
    addView(recyclerView, lp2);

    // With HORIZONTAL orientation the span count is the number of rows, and the grid scrolls
    // sideways.
    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), getColumnCount(), GridLayoutManager.HORIZONTAL, false);
    adapter = createAdapter(getCards());

    recyclerView.setLayoutManager(layoutManager);
    // Spacing decoration is only used when there is more than one span.
    if (getColumnCount() > 1) {
      int spacing = getResources().getDimensionPixelSize(R.dimen.keyboard_card_margin);
      recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
    }
    recyclerView.setAdapter(adapter);

    try {
      // Any exception from registration is swallowed so that building the view still finishes.
      GlobalEventBus.getBus().register(this);
    } catch (Exception e) {
    }

  }

  /**
   * Keeps the same adapter and card list; use reinitAdapter when getCards may now return different
   * items.
   */
  protected void refresh() {
    Log.d("KeyboardEmbeddedSV", "refresh");
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  protected void reinitAdapter() {
    Log.d("KeyboardEmbeddedSV", "reinit");
    adapter = createAdapter(getCards());
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered again after a detach, which unregisters.
    try {
      GlobalEventBus.getBus().register(this);
    } catch (Exception e) {
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      GlobalEventBus.getBus().unregister(this);
    } catch (Exception e) {
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // A null unit id turns off the banner for this page entirely.
    if (getAdUnitId() != null) {
      // The visibility argument is the new visibility of changedView, which may be an ancestor, so
      // this can fire when a parent page is shown.
      if (visibility == View.VISIBLE && adView == null) {

        adView = new AdView(getContext(), getAdUnitId(), AdSize.BANNER_HEIGHT_50);

        // Set a listener to get notified on changes or when the user interact with the ad.
        adView.setAdListener(new AdListener() {
          @Override
          public void onError(Ad ad, AdError error) {
            AdManager.getInstance().onAdError(AdCallback.AdType.bannerAd, "fb", error.getErrorCode(), getAdTag());
          }

          @Override
          public void onAdLoaded(Ad ad) {
            AdManager.getInstance().onAdShown(AdCallback.AdType.bannerAd, "fb", getAdTag());
          }

          @Override
          public void onAdClicked(Ad ad) {
            AdManager.getInstance().onAdClicked(AdCallback.AdType.bannerAd, "fb", getAdTag(), 0, false);
          }

          @Override
          public void onLoggingImpression(Ad ad) {
          }

        });

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (shouldShowAd()) {
          adContainer.addView(adView, lp);
        } else {
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
          addView(adView, lp);
        }

        // Loading starts only after the banner is attached, so the listener reports into an
        // already placed view.
        adView.loadAd();

      }
    }

  }

}

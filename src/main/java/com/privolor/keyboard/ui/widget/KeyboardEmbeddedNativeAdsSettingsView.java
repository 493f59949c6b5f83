/*
 * Shows the keyboard settings page as a horizontal list of cards, some of which can be native ad
 * cards filled through an ad waterfall. setupViews builds the waterfall first, a Facebook provider
 * and then an AdMob provider, so the adapter can be given the loader; after that it lays out the
 * list. When the Facebook ad loads, the provider posts a BannerAdEvent with no native ad. This
 * view, registered on the global bus while attached, answers by reloading the filtered cards and
 * notifying the adapter on the UI thread. Ad cards and the remove-ads card are dropped whenever
 * ads are disabled in config or blocked for the user.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.privolor.ad.AdCallback;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.BannerAdEvent;
import com.privolor.ad.FacebookAds;
import com.privolor.ad.FacebookBannerId;
import com.privolor.data.SettingsCardAll;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.widget.CardAdapter;
import com.privolor.ui.widget.SettingsCardAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ads.AdProvider;
import app.ads.AdsWaterfall;
import app.events.Subscribe;
import app.util.Callback2;
import app.util.CooldownPrefs;
import app.util.GlobalEventBus;
import app.util.StringUtils;

public class KeyboardEmbeddedNativeAdsSettingsView extends RelativeLayout {

  private SettingsCardAdapter adapter;
  /**
   * Stays null when setupAds returns early, and the adapter is then built with a null loader.
   */
  private AdsWaterfall adLoader;
  private LinearLayout adContainer;
  private RecyclerView recyclerView;
  CooldownPrefs debugCounter;

  public KeyboardEmbeddedNativeAdsSettingsView(Context context) {
    super(context);
    setupViews();
  }

  public KeyboardEmbeddedNativeAdsSettingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  public KeyboardEmbeddedNativeAdsSettingsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews();
  }

  private SettingsCardAdapter createAdapter(List<CardAdapter.CardItem>  elements) {
    return new SettingsCardAdapter(elements, adLoader);
  }

  private void onAdsRefreshed() {
  }

  /**
   * Static helpers used from the anonymous Runnables to reach the adapter and the ad refresh hook.
   */
  static SettingsCardAdapter getAdapter(KeyboardEmbeddedNativeAdsSettingsView v) {
    return v.adapter;
  }
  static void refreshAds(KeyboardEmbeddedNativeAdsSettingsView activity) {
    activity.onAdsRefreshed();
  }

  private void setupAds() {

    // The same check as in getFilteredCards, so no loader is built when the ad cards will be
    // removed.
    if (!Config.ADS.isEnabled() || AdManager.getInstance().isAdBlocked(getContext())) {
      Log.d("KENASettingsView", "setupAds - ADS disabled");
      return;
    }

    adLoader = new AdsWaterfall();

    List<AdProvider> ads = new ArrayList<>();
    // The list order sets the waterfall order: the Facebook provider comes before the AdMob one.
    ads.add(new FacebookCardAdapter(getContext(), adLoader, FacebookBannerId.KEYBOARD_SETTINGS.placementId, new FacebookViewHolder(R.layout.facebookad_1_x_2)));
    ads.add(new AdmobCardAdapter(getContext(), adLoader, new AdmobViewHolder()));

    adLoader.setProviders(ads);

  }

  /**
   * Loads one Facebook native ad for a placement and hands it to its view holder, which is the
   * listener the waterfall sees.
   */
  private static class FacebookCardAdapter extends AdProvider {

    private FacebookViewHolder viewAdapter;
    private String placementId;
    private Context context;
    private NativeAd nativeAd;

    public FacebookCardAdapter(Context context, AdsWaterfall waterfall, String placementId, FacebookViewHolder viewAdapter) {
      super(waterfall);
      this.context = context;
      this.placementId = placementId;
      this.viewAdapter = viewAdapter;
    }

    @Override
    public AdListener2 getListener() {
      return viewAdapter;
    }

    @Override
    public boolean isEnabled() {
      // A null or empty placement disables this provider.
      if (placementId == null) return false;
      return !StringUtils.isEmpty(placementId);
    }

    @Override
    public void load() {
      // Waterfall loads pass no callback, so only the event-bus post signals success.
      loadAd(context, null);
    }

    public void loadAd(Context context, Callback2<Boolean> callback) {
      // Each load makes a new NativeAd, which replaces the one held by the previous load.
      nativeAd = new NativeAd(context, placementId);
      nativeAd.setAdListener(new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          Log.d("KENASettingsView", "onAdError " + adError.getErrorMessage() + " code " + adError.getErrorCode());
          // Reports the failure through the inherited AdProvider method.
          onLoadError();
        }

        @Override
        public void onAdLoaded(Ad ad) {
          Log.d("KENASettingsView", "onAdLoaded ");
          // The ad must be stored before the event is posted, because the refresh it triggers can
          // lead to the holder being asked to display it.
          viewAdapter.setNativeAd(nativeAd);
          GlobalEventBus.getBus().post(new BannerAdEvent(null, BannerAdEvent.Type.Loaded));
          if (callback != null) {
            callback.onResult(Boolean.TRUE);
          }
        }

        @Override
        public void onAdClicked(Ad ad) {
          AdManager.getInstance().onAdClicked(AdCallback.AdType.nativeAd, "fb", placementId, 0, false);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
          Log.d("KENASettingsView", "onLoggingImpression " + ad);
        }
      });

      // Request an ad
      nativeAd.loadAd();

    }

  }

  /**
   * Inflates the Facebook ad into the FrameLayout given through setView; setView must run before
   * onAdLoaded has a container to draw into.
   */
  private static class FacebookViewHolder implements AdProvider.AdListener2 {

    private int layoutId;
    private com.facebook.ads.NativeAd nativeAd;
    private FrameLayout container;

    FacebookViewHolder(int layoutId) {
      this.layoutId = layoutId;
    }

    @Override
    public void onAdLoaded() {
      // Guards against a display request that arrives before any ad has loaded.
      if (nativeAd == null) {
        Log.d("KENASettingsView", "FacebookViewAdapter display - nothing to display. Skipping");
        return;
      }

      LandscapeBannerAdData.FacebookSmallLayoutFactory fb = new LandscapeBannerAdData.FacebookSmallLayoutFactory(layoutId);
      LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Old content is cleared so repeated displays do not stack card layouts.
      container.removeAllViews();
      ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_view_settings, container, true);
      // the inflated ad container becomes the container for later displays
      FrameLayout adContainer = container = root.findViewById(R.id.adContainer);
      View view = fb.buildView(nativeAd, adContainer);
      FacebookAds.bindNativeAdView(view, nativeAd, nativeAd.getPlacementId());
      view.invalidate();
      view.requestLayout();
    }

    @Override
    public void setView(View view) {
      // The view must be a FrameLayout; any other type throws ClassCastException.
      this.container = (FrameLayout) view;
    }

    void setNativeAd(NativeAd nativeAd) {
      this.nativeAd = nativeAd;
    }

  }

  /**
   * AdMob provider for the settings placement; it asks AdManager to load the ad and then takes it
   * from the native-ad cache.
   */
  private static class AdmobCardAdapter extends AdProvider {

    private Context context;
    private AdmobViewHolder viewHolder;

    AdmobCardAdapter(Context context, AdsWaterfall adsWaterfall, AdmobViewHolder viewHolder) {
      super(adsWaterfall);
      this.context = context;
      this.viewHolder = viewHolder;
    }

    @Override
    public AdListener2 getListener() {
      return viewHolder;
    }

    @Override
    public boolean isEnabled() {
      // Controlled only by the enabled flag of the AdMob placement.
      return AdmobNativeId.QM_KEYBOARD_SETTINGS.enabled;
    }

    @Override
    public void load() {
      AdManager.getInstance(context).getNativeAds().loadAdWithCallback(context, AdmobNativeId.QM_KEYBOARD_SETTINGS, new AdCallback() {

        @Override
        public void onAdLoadStarted(AdType adType, String adSource, String placement) {}

        @Override
        public void onAdRequested(AdType adType, String adSource, String placement) {}

        @Override
        public void onAdLoaded(AdType adType, String adSource, String placement) {
          com.google.android.gms.ads.nativead.NativeAd ad = AdManager.getInstance().getNativeAds().getAd(AdmobNativeId.QM_KEYBOARD_SETTINGS);
          // A load callback without a cached ad moves the waterfall on to its next step.
          if (ad == null) {
            loadNext();
          } else {
            viewHolder.setNativeAd(ad);
          }
        }

        @Override
        public void onAdShown(AdType adType, String adSource, String placement) {}

        @Override
        public void onAdDismissed(AdType adType, String adSource, String placement) {}

        @Override
        public void onAdClicked(AdType adType, String adSource, String placement, int clickCount, boolean limitExceeded) {}

        @Override
        public void onAdError(AdType adType, String adSource, int errorCode, String placement) {
          onLoadError();
        }

      });
    }
  }

  /**
   * Shows an AdMob native ad inside the card layout, built from the install and content templates.
   */
  private static class AdmobViewHolder implements AdProvider.AdListener2 {

    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    private FrameLayout container;

    private LandscapeBannerAdData.AdmobAppInstallSetup template;

    AdmobViewHolder() {
      this.template = new LandscapeBannerAdData.AdmobAppInstallSetup(R.layout.admob_app_install_1_x_2, R.layout.admob_content_1_x_2);
    }

    @Override
    public void onAdLoaded() {
      // Clears the container and inflates a fresh card each time, so each call redraws the ad
      // rather than adding to it.
      container.removeAllViews();
      LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_view_settings, container, true);
      FrameLayout adContainer = root.findViewById(R.id.adContainer);
      template.setupAdView(nativeAd, adContainer, null, null, "");
    }

    @Override
    public void setView(View view) {
      this.container = (FrameLayout) view;
    }

    void setNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
      this.nativeAd = nativeAd;
    }
  }

  /**
   * Returns the active settings cards, removing ad cards and the remove-ads card when ads are off
   * or blocked.
   */
  protected List<CardAdapter.CardItem> getFilteredCards() {
    List<CardAdapter.CardItem>  elements = SettingsCardAll.getActiveElements();
    Iterator<CardAdapter.CardItem> it = elements.iterator();
    while (it.hasNext()) {
      CardAdapter.CardItem item = it.next();
      // Removal goes through the iterator, which needs the returned list to support removal while
      // it is being iterated.
      if (item.isAd()) {
        if (!Config.ADS.isEnabled() || AdManager.getInstance().isAdBlocked(getContext())) {
          it.remove();
        }
      }
      if (SettingsCardAll.RemoveAds.equals(item)) {
        if (!Config.ADS.isEnabled() || AdManager.getInstance().isAdBlocked(getContext())) {
          it.remove();
        }
      }
    }
    return elements;
  }

  protected void setupViews() {

    // Must run before createAdapter so that adLoader is set when the adapter receives it.
    setupAds();

    debugCounter = new CooldownPrefs(getContext(),  "debug_counter");

    setBackgroundColor(getResources().getColor(R.color.keyboard_menu_page_bg_color));

    adContainer = new LinearLayout(getContext());
    adContainer.setId(R.id.ad_unit_container);
    LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(CENTER_HORIZONTAL);
    addView(adContainer, lp);

    recyclerView = new RecyclerView(getContext());

    LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    lp2.addRule(RelativeLayout.BELOW, R.id.ad_unit_container);
    addView(recyclerView, lp2);

    // A single horizontal row; unlike the card grid there is no span count and no spacing
    // decoration.
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    adapter = createAdapter(getFilteredCards());

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

  }

  protected void notifyAdapterChanged() {
    // Posting runs the notify on the UI thread, after any layout pass that is already queued.
    post(new Runnable() {
      @Override
      public void run() {
        // The adapter is read again inside the Runnable, so a reinitAdapter call before it runs is
        // taken into account.
        if (getAdapter(KeyboardEmbeddedNativeAdsSettingsView.this) != null) {
          getAdapter(KeyboardEmbeddedNativeAdsSettingsView.this).notifyDataSetChanged();
        }
      }
    });

  }

  protected void reinitAdapter() {
    // A new adapter built from freshly filtered cards and the current adLoader.
    adapter = createAdapter(getFilteredCards());
    recyclerView.setAdapter(adapter);
  }

  @Subscribe
  public void onSettingsTabSelected(AdditionalKeyboardView.QuickMenuEvent event) {
      // Only a switch to the settings tab schedules an ad refresh, 500 ms later.
      if (event.tabView.equals(MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.settings)) {
        Log.d("KENASettingsView", "will Refresh Ad in 500 ");
        Handler handler = getHandler();
        // getHandler is null while the view is detached, and in that case no refresh is scheduled.
        if (handler != null) handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshAds(KeyboardEmbeddedNativeAdsSettingsView.this);
          }
        }, 500);
      }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      GlobalEventBus.getBus().register(this);
    } catch (Exception e) {
    }
    Log.d("KENASettingsView", "onAttachedToWindow - will Refresh Ad in 300 ");
    Handler handler = getHandler();
    // Registers first, then schedules the ad refresh 300 ms after attach.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshAds(KeyboardEmbeddedNativeAdsSettingsView.this);
      }
    }, 300);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Log.d("KENASettingsView", "onDetachedFromWindow");
    try {
      GlobalEventBus.getBus().unregister(this);
    } catch (Exception e) {
      Log.e("KENASettingsView", "onDetachedFromWindow", e);
    }
  }

  @Subscribe
  public void onReceiveBannerAdEvent(final BannerAdEvent event) {
    Log.d("KENASettingsView", "onReceiveBannerAdEvent");
    try {
      // Events that carry a native ad are ignored; only the bare Loaded event posted by the
      // Facebook provider leads to a refresh.
      if (event.nativeAd != null) {
        return;
      }
      if (event.type == null || !BannerAdEvent.Type.Loaded.equals(event.type)) {
        return;
      }
      Log.d("KENASettingsView", "onReceiveBannerAdEvent - refresh adapter");

      // The cards are filtered again, so the list follows the current ads setting and blocking
      // state.
      adapter.setCards(getFilteredCards());
      notifyAdapterChanged();
    } catch (Exception e) {
      Log.e("KENASettingsView", "onReceiveBannerAdEvent", e);
    }
  }

  @Subscribe
  public void onReinit(ReinitEvent event) {
    Log.d("KENASettingsView", "onReinit " + event.getType());
    // Every reinit type except settings rebuilds the adapter.
    if (!event.getType().equals(ReinitEvent.Type.settings)) {
      reinitAdapter();
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
  }

}

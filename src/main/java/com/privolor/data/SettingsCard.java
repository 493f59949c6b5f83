/*
 * Defines the cards shown in the keyboard's quick menu; most carry icon and title resources and a
 * click action that posts an event or opens a screen, then logs an analytics click.
 * getActiveElements builds the visible list in declaration order, keeping enabled cards and
 * keeping the Ad card only while its native ad is loaded. The Ad constant carries a banner id
 * instead of resources, which makes it an ad and an empty card for the adapter.
 */
package com.privolor.data;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookBannerId;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.widget.CardAdapter;

import java.util.ArrayList;
import java.util.List;

import app.navigation.Navigator;

import app.util.GlobalEventBus;

import analytics.AnalyticsEvent;

public enum  SettingsCard implements CardAdapter.CardItem{
  /**
   * Uses the constructor with an explicit enabled flag; a click posts a resize-start event on the
   * global bus.
   */
  ResizeKeyboard(R.drawable.resize_keyboard_v2, R.string.resize
      , v -> {
    GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeStartEvent());
    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ResizeKeyboard");
  }, true),
  Language(R.drawable.icon_quickmenu_language, R.string.subtype_locale
      , v -> {
        Navigator.openMainWithFragment(v.getContext(), "DictionaryFragment");
    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "Language");
  }),
  Customization(R.drawable.icon_customization, R.string.customization
      , v -> {
        Navigator.openMainWithFragment(v.getContext(), "TabSettingFragment");
    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "Customization");
  }),
  SoundList(R.drawable.icon_sound_list, R.string.sound_list
      , v -> {
        Navigator.openMainWithFragment(v.getContext(), "SoundSettingFragment");
    AnalyticsEvent.logCategorizedEvent( "Click", "QuickMenu", "SoundList");
  }),
  MoreThemes (R.drawable.icon_more_themes, R.string.settings_new_theme
      , v -> {
        // Opens the premium app store when Navigator reports success, else falls back to the theme
        // selection screen with type "new"; the analytics label records which path ran.
        if (Navigator.openPremiumAppStore(v.getContext(), BaseDetailFragment.DetailSource.PREMIUM_APP_QM_MAIN) ){
          AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "MoreThemesPremium");
        }else{
          Navigator.openMainWithFragmentAndType(v.getContext(), "ThemeSelectionFragment", "new");
          AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "MoreThemesNew");
        }
  }),
  MoreSettings (R.drawable.icon_more_settings, R.string.more
      , v -> {
        Navigator.openMainWithFragment(v.getContext(), "Settings");
    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "MoreSettings");
  }),

  /**
   * Only bannerId is set, so drawableId and titleId stay 0 and isEmpty returns true for this card.
   */
  Ad (FacebookBannerId.KEYBOARD_SETTINGS),
  /**
   * Created disabled, so getActiveElements leaves it out; its click only logs analytics.
   */
  NumberRow(R.drawable.icon_number_row, R.string.number_row
      , view -> {
    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "NumberRow");
  }, false),


  ;

  private static final String TAG = "SettingsCard";
  /**
   * Defaults to true; only the constructors that take an enabled flag change it.
   */
  boolean isEnabled = true;
  int drawableIdSelected;
  FacebookBannerId bannerId;

  CardAdapter.Toggle toggle;

  /**
   * Ad cards are judged only by whether their ad is loaded, ignoring isEnabled; all other cards
   * are judged by isEnabled.
   */
  public static List<CardAdapter.CardItem> getActiveElements(){
    List<CardAdapter.CardItem> list = new ArrayList<>();
    for (SettingsCard card: SettingsCard.values()) {
      if(card.isAd()) {
        if (card.isAdLoaded())
          list.add(card);
      }
      else
      if (card.isEnabled())
        list.add(card);
    }
    return list;
  }

  public int getAdSize() {
    return 0;
  }

  public boolean isAdLoaded() {
    // Returns false when AdManager has no Facebook ads object yet; otherwise it fetches the native
    // ad for this card's banner id and checks that it has loaded.
    if(AdManager.getInstance().getFacebookAds() == null)
      return false;

    NativeAd nativeAd = AdManager.getInstance().getFacebookAds().getNativeAd(bannerId);
    return nativeAd != null && nativeAd.isAdLoaded();
  }

  @Override
  public boolean isAd() {
    // Only the banner constructor sets bannerId, so only the Ad constant counts as an ad.
    return bannerId != null;
  }

  /**
   * Only the toggle constructors set toggle; the constants built with click listeners leave it
   * null and drawableIdSelected at 0.
   */
  @Override public boolean isToggle() {
    return toggle != null;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  @Override public CardAdapter.Toggle getToggle() {
    return toggle;
  }

  @Override public boolean isEmpty() {
    // True when both resource ids are 0, as for the Ad card.
    return getDrawableId()==0 && getTitleId() ==0;
  }

  @Override
  public int getDrawableSelectedId() {
    return drawableIdSelected;
  }

  int drawableId;
  int titleId;

  @Override
  public int getTitleId() {
    return titleId;
  }

  @Override
  public int getDrawableId() {
    return drawableId;
  }

  View.OnClickListener onClick;

  @Override
  public View.OnClickListener getOnClick() {
    return onClick;
  }

  /**
   * Chains to the two-int constructor for the resources, then adds the listener, leaving isEnabled
   * at its default.
   */
  SettingsCard(int drawableId, int titleId, View.OnClickListener onClick) {
    this( drawableId, titleId );
    this.onClick = onClick;
  }

  SettingsCard(int drawableId, int titleId) {
    this.drawableId = drawableId;
    this.titleId = titleId;
  }

  SettingsCard(int drawableIdUnselected, int drawableIdSelected, int titleId, CardAdapter.Toggle toggle) {
    this( drawableIdUnselected, titleId );
    this.toggle = toggle;
    this.drawableIdSelected = drawableIdSelected;
  }

  SettingsCard( int drawableIdUnselected
      , int drawableIdSelected, int titleId, CardAdapter.Toggle toggle, boolean isEnabled) {
    this( drawableIdUnselected, titleId );
    this.toggle = toggle;
    this.isEnabled = isEnabled;
    this.drawableIdSelected = drawableIdSelected;
  }

  /**
   * Same as the listener constructor, but it overrides isEnabled.
   */
  SettingsCard(int drawableId, int titleId, View.OnClickListener onClick, boolean isEnabled) {
    this( drawableId, titleId, onClick);
    this.isEnabled = isEnabled;
  }
  SettingsCard(FacebookBannerId bannerId) {
    this.bannerId = bannerId;
  }
}

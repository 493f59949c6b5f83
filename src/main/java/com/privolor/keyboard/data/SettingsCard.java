/*
 * Defines the quick-menu entries that open screens or trigger actions, plus one ad slot and a
 * disabled number-row entry. Each entry holds icon and title resource ids and either a click
 * listener or an ad slot. Most listeners hide the AdditionalKeyboardView, ask Navigator to open a
 * named screen, then record an analytics event. getActiveElements turns the constants into the
 * list the menu shows, in declaration order, skipping disabled entries and an ad that has not
 * loaded.
 */
package com.privolor.keyboard.data;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.keyboard.AdManager;
import com.privolor.keyboard.R;
import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.ads.AdPlacement;
import app.util.GlobalEventBus;
import com.privolor.keyboard.ui.Navigator;
import com.privolor.keyboard.ui.fragment.FragmentConstants;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.keyboard.ui.widget.QuickMenuItems;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for settings card
 */
public enum SettingsCard implements QuickMenuItems.Item{

    /**
     * This entry does not hide the keyboard view. It posts a ResizeEvent on the global event bus,
     * and the true argument keeps it enabled, the same as the default.
     */
    ResizeKeyboard(R.drawable.resize_keyboard_v2, R.string.resize, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeEvent());
            Analytics.track("Click", "QuickMenu", "ResizeKeyboard");
        }
    }, true),

    Language(R.drawable.icon_quickmenu_language, R.string.subtype_locale, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard view is hidden before navigating, the same order the other
            // screen-opening entries use.
            AdditionalKeyboardView.hide(v.getContext());
            Navigator.open(v.getContext(), "DictionaryFragment");
            Analytics.track("Click", "QuickMenu", "Language");
        }
    }),

    Customization(R.drawable.icon_customization, R.string.customization, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdditionalKeyboardView.hide(v.getContext());
            Navigator.open(v.getContext(), "TabSettingFragment");
            Analytics.track("Click", "QuickMenu", "Customization");
        }
    }),

    SoundList(R.drawable.icon_sound_list, R.string.sound_list, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdditionalKeyboardView.hide(v.getContext());
            Navigator.open(v.getContext(), "SoundSettingFragment");
            Analytics.track("Click", "QuickMenu", "SoundList");
        }
    }),

    MoreThemes(R.drawable.icon_more_themes, R.string.settings_new_theme, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigator.open with the premium source returns whether it opened something. Only
            // when it returns false is the keyboard view hidden and the theme selection screen
            // opened with "new", so the two analytics labels record which path ran.
            if(Navigator.open(v.getContext(), FragmentConstants.Source.PREMIUM_APP_QM_MAIN)) {
                Analytics.track("Click", "QuickMenu", "MoreThemesPremium");
            } else {
                AdditionalKeyboardView.hide(v.getContext());
                Navigator.open(v.getContext(), "ThemeSelectionFragment", "new");
                Analytics.track("Click", "QuickMenu", "MoreThemesNew");
            }
        }
    }),

    MoreSettings(R.drawable.icon_more_settings, R.string.more, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdditionalKeyboardView.hide(v.getContext());
            Navigator.open(v.getContext(), "Settings");
            Analytics.track("Click", "QuickMenu", "MoreSettings");
        }
    }),
    /**
     * Holds only an ad slot, so its icon and title ids are 0 and isEmpty is true. It appears only
     * while its native ad is loaded.
     */
    Ad(AdPlacement.Slot.KEYBOARD_SETTINGS),
     /**
      * The false argument disables it, so getActiveElements never returns it.
      */
     NumberRow(R.drawable.icon_number_row, R.string.number_row, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             Analytics.track("Click", "QuickMenu", "NumberRow");
         }
     }, false);


    int drawableId;
    /**
     * Set only by the toggle constructors; every constant here uses a listener or ad constructor,
     * so it stays 0.
     */
    int drawableIdSelected;
    int titleId;
    /**
     * Null for every constant here, so isToggle returns false for every entry.
     */
    QuickMenuItems.Toggle toggle;
    AdPlacement.Slot bannerId;
    View.OnClickListener onClick;

    boolean isEnabled = true;

    private static final String TAG = "SettingsCard";

    SettingsCard(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    SettingsCard(AdPlacement.Slot bannerId) {
        this.bannerId = bannerId;
    }

    SettingsCard(int drawableId, int titleId, View.OnClickListener onClickListener, boolean isEnabled){
        this(drawableId, titleId, onClickListener);
        this.isEnabled = isEnabled;
    }

    SettingsCard(int drawableId, int titleId, View.OnClickListener onClickListener) {
        this(drawableId, titleId);
        this.onClick = onClickListener;
    }

    SettingsCard(int drawableId, int drawableIdSelected, int titleId, QuickMenuItems.Toggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
    }

    SettingsCard(int drawableId, int drawableIdSelected, int titleId, QuickMenuItems.Toggle toggle, boolean isEnabled) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.isEnabled = isEnabled;
        this.drawableIdSelected = drawableIdSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean isAd() {
        return bannerId != null;
    }

    /**
     * False when no ad provider exists or the provider holds no native ad for the slot; otherwise
     * the ad's own loaded flag.
     */
    public boolean isAdLoaded() {
        if(AdManager.getInstance().getAdProvider() != null) {
            NativeAd ad = AdManager.getInstance().getAdProvider().getNativeAd(bannerId);
            if (ad != null) {
                return ad.isAdLoaded();
            }
        }
        return false;
    }

    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getDrawableSelectedId() {
        return drawableIdSelected;
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    /**
     * Builds a fresh list on each call, in declaration order. The ad entry is judged by load state
     * alone, and the others by isEnabled. Example: with the ad loaded, the result is the six
     * action and navigation entries followed by the ad. Otherwise it is the six alone, and
     * NumberRow is always excluded.
     */
    public static List<QuickMenuItems.Item> getActiveElements() {
        List<QuickMenuItems.Item> list = new ArrayList<>();
        for (SettingsCard card : SettingsCard.values()) {
            if(card.isAd()){
                if(card.isAdLoaded()) {
                    list.add(card);
                }
            } else if(card.isEnabled()){
                list.add(card);
            }
        }

        return list;
    }

    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    @Override
    public QuickMenuItems.Toggle getToggle() {
        return toggle;
    }

    @Override
    public View.OnClickListener getOnClick() {
        return this.onClick;
    }

    /**
     * True only when both ids are 0, which here holds just for the ad entry.
     */
    @Override
    public boolean isEmpty() {
        return getDrawableId() == 0 && getTitleId() == 0;
    }
}

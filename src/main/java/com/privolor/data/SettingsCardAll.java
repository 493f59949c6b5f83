/*
 * Defines the fixed set of quick-menu settings cards. Each constant carries an icon, an optional
 * pressed icon, a title, an enabled flag, and either a click action or a preference-backed toggle.
 * A card adapter reads them through the CardItem getters, and getActiveElements decides which
 * constants appear. Click actions open app screens through Navigator or post events on the global
 * bus, and most cards also log a categorized analytics click.
 */
package com.privolor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeAds;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.FacebookAds;
import com.privolor.ad.FacebookBannerId;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ui.view.QuickTipsView;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.widget.CardAdapter;

import java.util.ArrayList;
import java.util.List;

import app.navigation.Navigator;

import app.util.GlobalEventBus;

import analytics.AnalyticsEvent;

import app.feedback.SoundInit;

/**
 * Constants are listed in display order, because getActiveElements walks values() in declaration
 * order.
 */
public enum SettingsCardAll implements CardAdapter.CardItem {

    Language(R.drawable.icon_quickmenu_language, R.string.subtype_locale, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openMainWithFragment(v.getContext(), "DictionaryFragment");
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "Language");
        }
    }),

    /**
     * The trailing false disables this card, so getActiveElements leaves it out. Its click only
     * posts a QuickAppsLayout.TypeEvent on the global bus for a subscriber to handle.
     */
    RemoveAds(R.drawable.ic_adfree_quickmenu, R.string.drawer_ad_free_title, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(10));
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "RemoveAds");
        }
    }, false),

    /**
     * Uses a pressed-icon constructor, so drawableIdSelected is set and isToggle is true. The base
     * toggle is keyed by sound_on with a default of true.
     */
    ToggleSound(R.drawable.icon_sound_toggle, R.drawable.icon_sound_toggle_pressed, R.string.sound, new CardAdapter.DefaultPrefToggle("sound_on") {
        @Override
        public boolean onToggle(Context ctx) {
            // The base toggle runs first, so refreshSoundState is called only after it. The base
            // result is returned unchanged.
            boolean state = super.onToggle(ctx);
            SoundInit.getInstance().refreshSoundState();
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ToggleSound");
            return state;
        }
    }.setDefault(true)),

    /**
     * Implements Toggle directly because this setting is a string threshold, not a boolean. Only
     * the exact string "0" means off; any other value, including the default "1", means on.
     */
    ToggleAutoCorrect(R.drawable.icon_toggle_autocorrect, R.drawable.icon_toggle_autocorrect_pressed, R.string.auto_correction, new CardAdapter.Toggle() {
        @Override
        public boolean isOn(Context ctx) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String autoCorrect = mPrefs.getString("auto_correction_threshold", "1");
            Log.d(TAG, "ToggleAutoCorrect isOn " + autoCorrect);
            // With a stored "2" this returns true; only "0" reads as off.
            return !"0".equals(autoCorrect);
        }

        @Override
        public boolean onToggle(Context ctx) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String autoCorrect = mPrefs.getString("auto_correction_threshold", "1");
            // Flips between "0" and "1" only. A stored "2" becomes "0", and toggling again writes
            // "1", not the old "2".
            String newVal = "0".equals(autoCorrect) ? "1" : "0";
            // apply writes asynchronously, so the returned state is computed from newVal instead
            // of being read back from the preferences.
            mPrefs.edit().putString("auto_correction_threshold", newVal).apply();
            Log.d(TAG, "ToggleAutoCorrect onToggle" + newVal);
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ToggleAutoCorrect");
            return !newVal.equals("0");
        }

        @Override
        public boolean isInverse() {
            return false;
        }
    }),

    /**
     * Off by default. After the base toggle it calls the same refreshSoundState as ToggleSound.
     */
    ToggleVibration(R.drawable.icon_vibration_toggle, R.drawable.icon_vibration_toggle_pressed, R.string.vibration, new CardAdapter.DefaultPrefToggle("vibrate_on") {
        @Override
        public boolean onToggle(Context ctx) {
            boolean state = super.onToggle(ctx);
            SoundInit.getInstance().refreshSoundState();
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ToggleVibration");
            return state;
        }
    }.setDefault(false)),

    /**
     * Explicitly enabled. After the base toggle it posts ResizeSavedEvent on the global bus, and
     * unlike most cards it logs no analytics event.
     */
    NumberRow(R.drawable.icon_number_row, R.drawable.icon_number_row_pressed, R.string.number_row, new CardAdapter.DefaultPrefToggle("numberRowActive") {
        @Override
        public boolean onToggle(Context ctx) {
            boolean state = super.onToggle(ctx);
            GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeSavedEvent());
            return state;
        }
    }.setDefault(true), true),

    /**
     * Only starts resizing by posting ResizeStartEvent; whatever subscribes on the global bus
     * carries out the resize.
     */
    ResizeKeyboard(R.drawable.resize_keyboard_v2, R.string.resize, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeStartEvent());
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ResizeKeyboard");
        }
    }, true),

    /**
     * Unlike the other toggles it logs before delegating, so the event is recorded even if the
     * base toggle throws. It is configured with setInverse(false) and the wholeThemeReset reinit
     * type.
     */
    ToggleAnimation(R.drawable.icon_toggle_animation, R.drawable.icon_toggle_animation_pressed, R.string.animation, new CardAdapter.DefaultPrefToggle("background.anim") {
        @Override
        public boolean onToggle(Context ctx) {
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ToggleAnimation");
            return super.onToggle(ctx);
        }
    }.setDefault(true).setInverse(false).setReinitType(ReinitEvent.Type.wholeThemeReset)),

    /**
     * Keyed by quick_menu_on, and logged under the QOB_TOGGLE label rather than its constant name.
     */
    ToggleRalsaVex(R.drawable.icon_toggle_qmo, R.drawable.icon_toggle_qmo_pressed, R.string.qob_toggle, new CardAdapter.DefaultPrefToggle("quick_menu_on") {
        @Override
        public boolean onToggle(Context ctx) {
            boolean state = super.onToggle(ctx);
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "QOB_TOGGLE");
            return state;
        }
    }.setDefault(true), true),

    SoundList(R.drawable.icon_sound_list, R.string.sound_list, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openMainWithFragment(v.getContext(), "SoundSettingFragment");
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "SoundList");
        }
    }),

    TogglePopUp(R.drawable.icon_settings_pop_up, R.drawable.icon_settings_pop_up_pressed, R.string.popup_on_keypress, new CardAdapter.DefaultPrefToggle("popup_on") {
        @Override
        public boolean onToggle(Context ctx) {
            boolean state = super.onToggle(ctx);
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "TogglePopUp");
            return state;
        }
    }.setDefault(true)),

    Customization(R.drawable.icon_customization, R.string.customization, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openMainWithFragment(v.getContext(), "TabSettingFragment");
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "Customization");
        }
    }),

    /**
     * The trailing false disables this card, so it is not returned by getActiveElements.
     */
    MoreThemes(R.drawable.icon_more_themes, R.string.settings_new_theme, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The boolean from openPremiumAppStore picks the branch. True logs MoreThemesPremium;
            // false falls back to the theme selection screen with type new and logs MoreThemesNew.
            if (Navigator.openPremiumAppStore(v.getContext(), BaseDetailFragment.DetailSource.PREMIUM_APP_QM_MAIN)) {
                AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "MoreThemesPremium");
            } else {
                Navigator.openMainWithFragmentAndType(v.getContext(), "ThemeSelectionFragment", "new");
                AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "MoreThemesNew");
            }
        }
    }, false),

    /**
     * Posts QuickTipsView.RestartEvent for a bus subscriber; no screen is opened here.
     */
    QuickTips(R.drawable.icon_quick_tips_on, R.string.quick_tips_option, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalEventBus.getBus().post(new QuickTipsView.RestartEvent());
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "QuickTips");
        }
    }),

    MoreSettings(R.drawable.icon_more_settings, R.string.more, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openMainWithFragment(v.getContext(), "Settings");
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "MoreSettings");
        }
    });

    /**
     * Used by the log calls inside the ToggleAutoCorrect body.
     */
    private static final String TAG = "SettingsCard";

    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getDrawableSelectedId() {
        return drawableIdSelected;
    }

    @Override
    public View.OnClickListener getOnClick() {
        return onClick;
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    /**
     * Package-private fields filled by the constructors. An icon or title left unset stays 0,
     * which is what isEmpty tests.
     */
    int drawableId;
    /**
     * Only the toggle constructors set this, so click cards return 0 from getDrawableSelectedId.
     */
    int drawableIdSelected;
    /**
     * Defaults to true; only the constructors that take a boolean change it.
     */
    boolean isEnabled = true;
    int titleId;
    /**
     * At most one of toggle and onClick is set by any constructor, and isToggle tells the adapter
     * which one to use.
     */
    CardAdapter.Toggle toggle;
    View.OnClickListener onClick;
    /**
     * Set only by the ad constructor; either ad id being non-null makes the constant an ad card.
     */
    FacebookBannerId bannerId;
    AdmobNativeId admobNativeId;

    /**
     * Builds a new list on each call, in declaration order. Ad cards are added whether or not
     * their ad has loaded; other cards are added only when enabled. With the shown constants this
     * drops RemoveAds and MoreThemes.
     */
    public static List<CardAdapter.CardItem> getActiveElements() {
        List<CardAdapter.CardItem> els = new ArrayList<>();
        for (SettingsCardAll el : SettingsCardAll.values()) {
            if (el.isAd()) {
                els.add(el);
            } else if (el.isEnabled())
                els.add(el);
        }
        return els;
    }

    /**
     * Returns 2 when either ad id is set and 0 otherwise. The admob id is checked first, but both
     * branches give the same value.
     */
    public int getAdSize() {
        if (admobNativeId != null) {
            return 2;
        } else if (bannerId != null) {
            return 2;
        } else
            return 0;
    }

    /**
     * Toggle card constructor. It chains to the base constructor for icon and title and leaves
     * isEnabled at its default of true.
     */
    SettingsCardAll(int drawableId, int selectedDrawable, int titleId, CardAdapter.Toggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = selectedDrawable;
    }

    SettingsCardAll(int drawableId, int selectedDrawable, int titleId, CardAdapter.Toggle toggle, boolean isEnabled) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.isEnabled = isEnabled;
        this.drawableIdSelected = selectedDrawable;
    }

    /**
     * Click card constructor; drawableIdSelected stays 0.
     */
    SettingsCardAll(int drawableId, int titleId, View.OnClickListener onClick) {
        this(drawableId, titleId);
        this.onClick = onClick;
    }

    SettingsCardAll(int drawableId, int titleId, View.OnClickListener onClick, boolean isEnabled) {
        this(drawableId, titleId, onClick);
        this.isEnabled = isEnabled;
    }


    /**
     * Base constructor that the others chain to; it sets neither a toggle nor a click action.
     */
    SettingsCardAll(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    /**
     * Ad card constructor. Icon and title stay 0, so such a card reports true from both isAd and
     * isEmpty.
     */
    SettingsCardAll(FacebookBannerId bannerId, AdmobNativeId admobNativeId) {
        this.bannerId = bannerId;
        this.admobNativeId = admobNativeId;
    }

    @Override
    public CardAdapter.Toggle getToggle() {
        return toggle;
    }

    @Override
    public boolean isEmpty() {
        // True only when both the icon and the title are 0, as with the ad constructor.
        return getDrawableId() == 0 && getTitleId() == 0;
    }

    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    @Override
    public boolean isAd() {
        return bannerId != null || admobNativeId != null;
    }

    /**
     * The result starts as whether the Facebook native ad for bannerId is loaded. If the second ad
     * source exists, it becomes true when that is already true or when a QM_KEYBOARD_SETTINGS ad
     * is present. If neither ad object exists, it stays false.
     */
    public boolean isAdLoaded() {
        AdManager adManager = AdManager.getInstance();
        FacebookAds fbAds = adManager.getFacebookAds();
        AdmobNativeAds adMobAds = adManager.getNativeAds();
        boolean result = false;
        if (fbAds != null) {
            NativeAd fbNativeAd = fbAds.getNativeAd(bannerId);
            if (fbNativeAd != null) result = fbNativeAd.isAdLoaded();
        }
        if (adMobAds != null &&
                (result || adMobAds.getAd(AdmobNativeId.QM_KEYBOARD_SETTINGS) != null))
            result = true;
        return result;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

}

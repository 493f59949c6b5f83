/*
 * Defines one quick-menu list that joins the preference toggles of QuickActionsCard with the
 * action and navigation entries of SettingsCard, plus the ad slot and number row. Each constant
 * carries icon and title ids and exactly one of a toggle, a click listener or an ad slot, read
 * through the QuickMenuItems.Item methods. getActiveElements walks the constants in declaration
 * order, keeping enabled non-ad entries, and the ad only when it is loaded. Toggles read and write
 * the default SharedPreferences, while listeners mostly hide the keyboard view, open a screen
 * through Navigator and record an analytics event.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.keyboard.AdManager;
import com.privolor.keyboard.R;
import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.ads.AdPlacement;
import com.privolor.keyboard.inputmethod.latin.InputView;
import com.privolor.keyboard.inputmethod.latin.SettingsManager;
import app.util.GlobalEventBus;
import com.privolor.keyboard.ui.Navigator;
import com.privolor.keyboard.ui.fragment.FragmentConstants;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.keyboard.ui.widget.QuickMenuItems;

import java.util.ArrayList;
import java.util.List;

public enum SettingsCardAll implements QuickMenuItems.Item {

    /**
     * Autocorrect state lives in the "auto_correction_threshold" string preference, where "0"
     * means off. A missing key reads as "1", so it starts on.
     */
    ToggleAutoCorrect(R.drawable.icon_toggle_autocorrect, R.drawable.icon_toggle_autocorrect_pressed, R.string.auto_correction,
            new QuickMenuItems.Toggle() {
        @Override
        public boolean onToggle(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String state = prefs.getString("auto_correction_threshold", "1");
            // "0" becomes "1" and any other value becomes "0". For example, a stored "2" turns
            // into "0", so the toggle can switch off a value it did not write.
            state = "0".equals(state) ? "1" : "0";
            // apply() changes the in-memory preferences immediately and persists them later, so a
            // following isOn call already sees the new string.
            prefs.edit().putString("auto_correction_threshold", state).apply();
            Log.d(TAG, "ToggleAutoCorrect onToggle" + state);
            Analytics.track("Click", "QuickMenu", "ToggleAutoCorrect");
            // The returned on state uses the same rule as isOn.
            return !"0".equals(state);
        }

        @Override
        public boolean isOn(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String state = prefs.getString("auto_correction_threshold", "1");
            Log.d(TAG, "ToggleAutoCorrect isOn " + state);
            return !"0".equals(state);
        }

        @Override
        public boolean isInverse() {
            return false;
        }

    }),
    ToggleSound(R.drawable.icon_sound_toggle, R.drawable.icon_sound_toggle_pressed, R.string.sound, new QuickMenuItems.PrefToggleExt("sound_on") {
        @Override
        public boolean onToggle(Context context) {
            // The parent toggle runs first, then the reload, so SettingsManager reads the state
            // that toggle left.
            boolean toggle = super.onToggle(context);
            SettingsManager.getInstance().reload();
            Analytics.track("Click", "QuickMenu", "ToggleSound");
            return toggle;
        }
    }.setDefault(true)),
    ToggleAnimation(R.drawable.icon_toggle_animation, R.drawable.icon_toggle_animation_pressed, R.string.animation, new QuickMenuItems.PrefToggleExt("background.anim") {
        @Override
        public boolean onToggle(Context context) {
            // The event is tracked before the parent toggle runs, the reverse of the other
            // toggles.
            Analytics.track("Click", "QuickMenu", "ToggleAnimation");
            return super.onToggle(context);
        }
    }.setInverse(true).setReinitType(InputView.ReinitType.Kind.theme)),
    ToggleVibration(R.drawable.icon_vibration_toggle, R.drawable.icon_vibration_toggle_pressed, R.string.vibration, new QuickMenuItems.PrefToggle("vibrate_on") {
        @Override
        public boolean onToggle(Context context) {
            boolean toggle = super.onToggle(context);
            SettingsManager.getInstance().reload();
            Analytics.track("Click", "QuickMenu", "ToggleVibration");
            return toggle;
        }
    }.setDefault(true)),
    TogglePopUp(R.drawable.icon_settings_pop_up, R.drawable.icon_settings_pop_up_pressed, R.string.popup_on_keypress, new QuickMenuItems.PrefToggle("popup_on") {
        @Override
        public boolean onToggle(Context context) {
            // No SettingsManager reload follows here, unlike the sound and vibration toggles.
            boolean toggle = super.onToggle(context);
            Analytics.track("Click", "QuickMenu", "TogglePopUp");
            return toggle;
        }
    }.setDefault(true)),
    ResizeKeyboard(R.drawable.resize_keyboard_v2, R.string.resize, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posts a ResizeEvent instead of navigating, and leaves the keyboard view shown.
            GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeEvent());
            Analytics.track("Click", "QuickMenu", "ResizeKeyboard");
        }
    }, true),
    Language(R.drawable.icon_quickmenu_language, R.string.subtype_locale, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the screen-opening listeners here, hiding the view always comes before
            // navigation.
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
    /**
     * The false isEnabled argument makes getActiveElements omit this entry from this list.
     */
    MoreThemes(R.drawable.icon_more_themes, R.string.settings_new_theme, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigator.open with the premium source returns whether it handled the request. Only
            // on false is the view hidden and theme selection opened with "new".
            if(Navigator.open(v.getContext(), FragmentConstants.Source.PREMIUM_APP_QM_MAIN)) {
                Analytics.track("Click", "QuickMenu", "MoreThemesPremium");
            } else {
                AdditionalKeyboardView.hide(v.getContext());
                Navigator.open(v.getContext(), "ThemeSelectionFragment", "new");
                Analytics.track("Click", "QuickMenu", "MoreThemesNew");
            }
        }
    }, false),
    MoreSettings(R.drawable.icon_more_settings, R.string.more, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdditionalKeyboardView.hide(v.getContext());
            Navigator.open(v.getContext(), "Settings");
            Analytics.track("Click", "QuickMenu", "MoreSettings");
        }
    }),
    /**
     * Only the ad slot is set, leaving the icon and title ids at 0, so isEmpty is true for it.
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
    }, false) ;

    int drawableId;
    /**
     * Pressed-state icon, set only for the toggle entries and 0 for listener and ad entries.
     */
    int drawableIdSelected;
    int titleId;
    /**
     * Non-null for the five toggle entries only; isToggle and getToggle expose it.
     */
    QuickMenuItems.Toggle toggle;
    /**
     * Non-null only for the ad entry; isAd tests it.
     */
    AdPlacement.Slot bannerId;
    View.OnClickListener onClick;

    /**
     * True unless a constructor with an isEnabled argument sets it false, as MoreThemes and
     * NumberRow do.
     */
    boolean isEnabled = true;

    private static final String TAG = "SettingsCard";

    SettingsCardAll(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    SettingsCardAll(AdPlacement.Slot bannerId) {
        this.bannerId = bannerId;
    }

    SettingsCardAll(int drawableId, int titleId, View.OnClickListener onClickListener, boolean isEnabled){
        this(drawableId, titleId, onClickListener);
        this.isEnabled = isEnabled;
    }

    SettingsCardAll(int drawableId, int titleId, View.OnClickListener onClickListener) {
        this(drawableId, titleId);
        this.onClick = onClickListener;
    }

    SettingsCardAll(int drawableId, int drawableIdSelected, int titleId, QuickMenuItems.Toggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
    }

    SettingsCardAll(int drawableId, int drawableIdSelected, int titleId, QuickMenuItems.Toggle toggle, boolean isEnabled) {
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
     * False when there is no ad provider or no native ad for this slot; otherwise the ad's loaded
     * flag.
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
     * Builds a new list on each call, in declaration order. The ad entry passes only when loaded,
     * ignoring isEnabled, and the others pass when enabled. Example: the five toggles plus
     * ResizeKeyboard, Language, Customization, SoundList and MoreSettings give ten entries, then
     * the ad makes eleven once it has loaded. MoreThemes and NumberRow never appear.
     */
    public static List<QuickMenuItems.Item> getActiveElements() {
        List<QuickMenuItems.Item> list = new ArrayList<>();
        for (SettingsCardAll card : SettingsCardAll.values()) {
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
     * True only when both ids are 0, which among these constants holds just for the ad entry.
     */
    @Override
    public boolean isEmpty() {
        return getDrawableId() == 0 && getTitleId() == 0;
    }
}

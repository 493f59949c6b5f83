/*
 * Lists the entries of the keyboard's quick-actions card as enum constants implementing
 * QuickActionWidget.CardElement. The constructor used decides an entry's kind. A toggle gets an
 * icon, a pressed icon, a title and a ToggleAction. A click entry gets an icon, a title, an
 * OnClickListener and optionally an enabled flag. The ad slot gets only an AdPlacement.
 * getActiveElements walks values() in declaration order. It keeps the ad slot only when its native
 * ad has loaded, and other entries only when isEnabled. The widget then reads icons, titles,
 * toggle or listener through the interface getters. Toggles persist their state in default shared
 * preferences and send a "Click"/"QuickMenu" analytics event naming the entry.
 */
package com.privolor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.ads.AdController;
import com.privolor.ads.AdPlacement;
import com.privolor.analytics.Analytics;
import com.privolor.reinit.events.ReinitEvent;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.KeyboardSettings;
import com.privolor.ui.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Declaration order is the order of the list getActiveElements returns.
 */
public enum QuickActionsCard implements QuickActionWidget.CardElement {


    /**
     * State lives as a string under "auto_correction_threshold": "0" means off, any other value
     * means on, and the default "1" makes it on when unset.
     */
    ToggleAutoCorrect(R.drawable.icon_toggle_autocorrect, R.drawable.icon_toggle_autocorrect_pressed, R.string.auto_correction, new QuickActionWidget.ToggleAction() {

        @Override
        public boolean isOn(final Context context) {
            String s = PreferenceManager.getDefaultSharedPreferences(context).getString("auto_correction_threshold", "1");
            Log.d(TAG, "ToggleAutoCorrect isOn " + s);
            return !"0".equals(s);
        }

        @Override
        public boolean isInverse() {
            return false;
        }

        @Override
        public boolean onToggle(final Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Flips between "0" and "1": "0" becomes "1", and any other stored value, including an
            // unset one, becomes "0". The return value is the new on/off state.
            String s = "0".equals(sp.getString("auto_correction_threshold", "1")) ? "1" : "0";
            sp.edit().putString("auto_correction_threshold", s).apply();
            Log.d(TAG, "ToggleAutoCorrect onToggle" + s);
            Analytics.sendEvent("Click", "QuickMenu", "ToggleAutoCorrect");
            return !s.equals("0");
        }
    }),
    /**
     * Backed by the boolean preference "sound_on" (default on). After the flip, KeyboardSettings
     * is told that settings changed, then the click is logged.
     */
    ToggleSound(R.drawable.icon_sound_toggle, R.drawable.icon_sound_toggle_pressed, R.string.sound, new QuickActionWidget.PreferenceToggle("sound_on") {
        @Override
        public boolean onToggle(final Context context) {
            boolean isOn = super.onToggle(context);
            KeyboardSettings.getInstance().onSettingsChanged();
            Analytics.sendEvent("Click", "QuickMenu", "ToggleSound");
            return isOn;
        }
    }.setDefault(true)),
    /**
     * Unlike the other toggles, the analytics event is sent before the preference flip here.
     */
    ToggleAnimation(R.drawable.icon_toggle_animation, R.drawable.icon_toggle_animation_pressed, R.string.animation, new QuickActionWidget.PreferenceToggle("background.anim") {
        @Override
        public boolean onToggle(final Context context) {
            Analytics.sendEvent("Click", "QuickMenu", "ToggleAnimation");
            return super.onToggle(context);
        }
    }.setInverse(true).setReinitType(ReinitEvent.ReinitTarget.theme)), // inverse logic.
    /**
     * Uses PreferenceSwitch on "vibrate_on", off by default, and notifies KeyboardSettings after
     * flipping like ToggleSound.
     */
    ToggleVibration(R.drawable.icon_vibration_toggle, R.drawable.icon_vibration_toggle_pressed, R.string.vibration, new QuickActionWidget.PreferenceSwitch("vibrate_on") {
        @Override
        public boolean onToggle(final Context context) {
            boolean isOn = super.onToggle(context);
            KeyboardSettings.getInstance().onSettingsChanged();
            Analytics.sendEvent("Click", "QuickMenu", "ToggleVibration");
            return isOn;
        }
    }.setDefault(false)),
    /**
     * Built with only a placement, so drawableId and titleId stay 0: isAd() is true, isToggle()
     * false and isEmpty() true.
     */
    Ad(com.privolor.ads.AdPlacement.KEYBOARD_SETTINGS),
    TogglePopUp(R.drawable.icon_settings_pop_up, R.drawable.icon_settings_pop_up_pressed, R.string.popup_on_keypress, new QuickActionWidget.PreferenceSwitch("popup_on") {
        @Override
        public boolean onToggle(final Context context) {
            boolean isOn = super.onToggle(context);
            Analytics.sendEvent("Click", "QuickMenu", "TogglePopUp");
            return isOn;
        }
    }.setDefault(true)),
    /**
     * Passed isEnabled=false, so getActiveElements never includes it; its listener only logs a
     * click.
     */
    NumberRow(R.drawable.icon_number_row, R.string.number_row, new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Analytics.sendEvent("Click", "QuickMenu", "NumberRow");
        }
    }, false);

    private static final String TAG = "SettingsCard";
    int drawableId;
    int titleId;
    View.OnClickListener onClick;
    QuickActionWidget.ToggleAction toggle;
    /**
     * Defaults to true; only the constructors taking an explicit flag change it.
     */
    boolean isEnabled = true;
    int drawableIdSelected;
    /**
     * Non-null only for the ad constant, which is exactly what isAd() tests.
     */
    AdPlacement bannerId;

    QuickActionsCard(AdPlacement placement) {
        this.bannerId = placement;
    }


    /**
     * Base constructor that the icon-and-title constructors chain to.
     */
    QuickActionsCard(final int drawableId, final int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    QuickActionsCard(final int drawableId, final int titleId, View.OnClickListener onClick, boolean isEnabled) {
        this(drawableId, titleId, onClick);
        this.isEnabled = isEnabled;
    }

    QuickActionsCard(final int drawableId, final int titleId, View.OnClickListener onClick) {
        this(drawableId, titleId);
        this.onClick = onClick;
    }

    /**
     * drawableIdSelected holds the pressed icon; it stays 0 for click entries and the ad slot.
     */
    QuickActionsCard(final int drawableId, int drawableIdSelected, final int titleId, QuickActionWidget.ToggleAction toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
    }

    QuickActionsCard(final int drawableId, int drawableIdSelected, final int titleId, QuickActionWidget.ToggleAction toggle, boolean isEnabled) {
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
     * Returns false when AdController has no native ad manager or no ad exists for this placement;
     * otherwise it returns the ad's own loaded flag.
     */
    public boolean isAdLoaded() {
        boolean adLoaded = false;
        if ( AdController.getInstance().getNativeAdManager() != null) {
            NativeAd nativeAd = AdController.getInstance().getNativeAdManager().getNativeAd(this.bannerId);
            if (nativeAd != null) {
                adLoaded = nativeAd.isAdLoaded();
            }
        }
        return adLoaded;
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

    @Override
    public View.OnClickListener getOnClick() {
        return onClick;
    }

    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    /**
     * True only when both resource ids are 0, which for the constants here is the ad slot.
     */
    @Override
    public boolean isEmpty() {
        return getDrawableId() == 0 && getTitleId() == 0;
    }

    @Override
    public QuickActionWidget.ToggleAction getToggle() {
        return toggle;
    }

    /**
     * The ad branch wins over isEnabled. For example, with no ad loaded the list is
     * ToggleAutoCorrect, ToggleSound, ToggleAnimation, ToggleVibration, TogglePopUp. With the ad
     * loaded, Ad is inserted between ToggleVibration and TogglePopUp, and NumberRow is omitted
     * either way.
     */
    public static List<QuickActionWidget.CardElement> getActiveElements() {
        List<QuickActionWidget.CardElement> result = new ArrayList<>();
        for (QuickActionsCard element : QuickActionsCard.values()) {
            if (element.isAd()) {
                if (element.isAdLoaded()) {
                    result.add(element);
                }
            }
            else if (element.isEnabled()) {
                result.add(element);
            }
        }
        return result;
    }
}

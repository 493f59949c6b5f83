/*
 * Defines the quick-menu entries: five preference toggles, one ad slot and a number-row button,
 * each carrying icon and title resource ids plus a toggle, a click listener or an ad slot. The
 * menu reads entries through the QuickMenuItems.Item methods. getActiveElements builds the list to
 * show by walking the constants in declaration order, dropping disabled entries and any ad whose
 * native ad is not loaded. Toggles keep their state in the default SharedPreferences, and the
 * sound and vibration toggles reload SettingsManager after each change.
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
import com.privolor.keyboard.ads.AdPlacement;
import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.inputmethod.latin.InputView;
import com.privolor.keyboard.inputmethod.latin.SettingsManager;
import com.privolor.keyboard.ui.widget.QuickMenuItems;

import java.util.ArrayList;
import java.util.List;

public enum QuickActionsCard implements QuickMenuItems.Item {

    /**
     * The threshold is stored as a string, and "0" means off. A missing key reads as "1", so
     * autocorrect reads as on by default.
     */
    ToggleAutoCorrect(R.drawable.icon_toggle_autocorrect, R.drawable.icon_toggle_autocorrect_pressed, R.string.auto_correction,
            new QuickMenuItems.Toggle() {
        @Override
        public boolean onToggle(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String state = prefs.getString("auto_correction_threshold", "1");
            // "0" becomes "1", and any other stored value, such as "2", becomes "0". So a tap from
            // any non-"0" state always turns autocorrect off.
            state = "0".equals(state) ? "1" : "0";
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so an isOn call right after already sees the new value.
            prefs.edit().putString("auto_correction_threshold", state).apply();
            Log.d(TAG, "ToggleAutoCorrect onToggle" + state);
            Analytics.track("Click", "QuickMenu", "ToggleAutoCorrect");
            // Returns the new on state, using the same rule as isOn.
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
            // The parent toggle runs first, so the SettingsManager reload afterwards reads
            // whatever state that call left.
            boolean toggle = super.onToggle(context);
            SettingsManager.getInstance().reload();
            Analytics.track("Click", "QuickMenu", "ToggleSound");
            return toggle;
        }
    }.setDefault(true)),
    ToggleAnimation(R.drawable.icon_toggle_animation, R.drawable.icon_toggle_animation_pressed, R.string.animation, new QuickMenuItems.PrefToggleExt("background.anim") {
        @Override
        public boolean onToggle(Context context) {
            // Unlike the other toggles, the event is tracked before the parent toggle runs.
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
    /**
     * Built with only an ad slot, so its drawable and title ids stay 0 and isEmpty reports true.
     * getActiveElements lists it only while its native ad is loaded.
     */
    Ad(AdPlacement.Slot.KEYBOARD_SETTINGS),
    TogglePopUp(R.drawable.icon_settings_pop_up, R.drawable.icon_settings_pop_up_pressed, R.string.popup_on_keypress, new QuickMenuItems.PrefToggle("popup_on") {
        @Override
        public boolean onToggle(Context context) {
            boolean toggle = super.onToggle(context);
            Analytics.track("Click", "QuickMenu", "TogglePopUp");
            return toggle;
        }
    }.setDefault(true)),
    /**
     * The false isEnabled argument makes getActiveElements leave it out; its listener only records
     * an analytics event.
     */
    NumberRow(R.drawable.icon_number_row, R.string.number_row, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.track("Click", "QuickMenu", "NumberRow");
        }
    }, false) ;

    int drawableId;
    /**
     * Pressed-state icon, set only by the toggle constructors and left at 0 otherwise.
     */
    int drawableIdSelected;
    int titleId;
    QuickMenuItems.Toggle toggle;
    /**
     * Non-null only for the ad entry; it is what isAd checks.
     */
    AdPlacement.Slot bannerId;
    View.OnClickListener onClick;

    /**
     * Defaults to true; only the constructors taking an isEnabled argument change it.
     */
    boolean isEnabled = true;

    private static final String TAG = "SettingsCard";

    QuickActionsCard(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    QuickActionsCard(AdPlacement.Slot bannerId) {
        this.bannerId = bannerId;
    }

    QuickActionsCard(int drawableId, int titleId, View.OnClickListener onClickListener, boolean isEnabled){
        this(drawableId, titleId, onClickListener);
        this.isEnabled = isEnabled;
    }

    QuickActionsCard(int drawableId, int titleId, View.OnClickListener onClickListener) {
        this(drawableId, titleId);
        this.onClick = onClickListener;
    }

    QuickActionsCard(int drawableId, int drawableIdSelected, int titleId, QuickMenuItems.Toggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
    }

    QuickActionsCard(int drawableId, int drawableIdSelected, int titleId, QuickMenuItems.Toggle toggle, boolean isEnabled) {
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
     * Returns false when there is no ad provider or the provider has no native ad for this entry's
     * slot. Otherwise it reports whether that ad has finished loading.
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
     * Builds a new list on each call, in declaration order. An ad entry is judged only by its load
     * state, not by isEnabled; every other entry is judged by isEnabled. Example: with the ad
     * loaded, the result is the five toggles with the ad between ToggleVibration and TogglePopUp.
     * Without the ad, it is just the five toggles.
     */
    public static List<QuickMenuItems.Item> getActiveElements() {
        List<QuickMenuItems.Item> list = new ArrayList<>();
        for (QuickActionsCard card : QuickActionsCard.values()) {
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
     * True only when both the icon and title ids are 0, which among these constants holds just for
     * the ad entry.
     */
    @Override
    public boolean isEmpty() {
        return getDrawableId() == 0 && getTitleId() == 0;
    }
}

/*
 * Settings screen with one switch that stores whether the smart locker is on, in the default
 * shared preferences. The switch starts from the stored value. Each toggle writes the new value,
 * posts SmartLockerSettingsChangedEvent on the global bus and logs the choice to analytics. The
 * static getter and setter use the same key and default, so other code can read or change the
 * setting without this fragment.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.privolor.analytics.Analytics;
import com.privolor.keyboard.R;
import app.util.GlobalEventBus;

public class SmartLockerSettingsFragment extends BaseFragment {

    SwitchCompat switchEnableSmartLocker;

    /**
     * Used until the key is first written, so the locker counts as on before the user ever toggles
     * it.
     */
    public static final boolean SMART_LOCKER_ENABLED_DEFAULT = true;
    public static final String PREF_SMART_LOCKER = "smart_locker_enabled";

    @Override
    public int getLayoutId() {
        return R.layout.smart_locker_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switchEnableSmartLocker = (SwitchCompat)view.findViewById(R.id.switchEnableSmartLocker);
        // Set before the listener is attached, so restoring the stored state does not write it
        // back, post an event or log analytics.
        switchEnableSmartLocker.setChecked(isSmartLockerEnabled(getContext()));
        switchEnableSmartLocker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setSmartLockerEnabled(compoundButton.getContext(), isChecked);
                Bundle bundle = new Bundle();
                // Logged as the string "true" or "false", not as a boolean.
                bundle.putString("SetEnabled", String.valueOf(isChecked));
                Analytics.logEvent("SmartLocker", bundle);
            }
        });
    }


    public static boolean isSmartLockerEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SMART_LOCKER, SMART_LOCKER_ENABLED_DEFAULT);
    }

    public static void setSmartLockerEnabled(Context context, boolean enabled) {
        // apply() updates the in-memory preferences at once, so a listener that calls
        // isSmartLockerEnabled when the event arrives sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SMART_LOCKER, enabled).apply();
        GlobalEventBus.getBus().post(new SmartLockerSettingsChangedEvent());
    }

    /**
     * Carries no data; receivers read the current value through isSmartLockerEnabled.
     */
    public static class SmartLockerSettingsChangedEvent {
    }

}

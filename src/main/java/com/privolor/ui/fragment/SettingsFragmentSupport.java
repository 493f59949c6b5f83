package com.privolor.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;

import app.util.GlobalEventBus;
import titles.TitleProvider;

/**
 * The keyboard's settings (Screen.SettingsAdvanced): keypress sound, vibration and popup,
 * auto-correction, the voice key, the favorites bar and the background animation, stored under
 * the keys the keyboard reads. Each change reaches the keyboard as a change on its settings cards
 * does: the animation resets the whole theme, the others post a settings event.
 */
public class SettingsFragmentSupport extends PreferenceFragment implements TitleProvider {

    private final SharedPreferences.OnSharedPreferenceChangeListener onChange = (prefs, key) ->
            GlobalEventBus.getBus().post(new ReinitEvent("background.anim".equals(key)
                    ? ReinitEvent.Type.wholeThemeReset : ReinitEvent.Type.settings));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_settings_advanced);
    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(onChange);
    }

    @Override
    public void onStop() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(onChange);
        super.onStop();
    }

    @Override
    public String provideTitle(Context context) {
        return context.getResources().getString(R.string.drawer_settings);
    }
}

package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.privolor.keyboard.R;

import titles.TitleProvider;

/**
 * The keyboard's settings (Screen.SettingsAdvanced): keypress sound, vibration and popup,
 * auto-correction, the voice key, the favorites bar and the background animation, stored under
 * the keys the keyboard reads.
 */
public class SettingsFragmentSupport extends PreferenceFragment implements TitleProvider {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_settings_advanced);
    }

    @Override
    public String provideTitle(Context context) {
        return context.getResources().getString(R.string.drawer_settings);
    }
}

/*
 * Keeps the sound settings screen in sync with stored state. findViews wires the switch and the
 * radio group, and hides the theme-sound option when the current theme has no sound. onResume then
 * loads the switch from "sound_on" and the group from the theme's sound definition. User changes
 * flow the other way: they write preferences, play the selected sound as a preview when sound is
 * on, and post a global ReinitEvent on the shared bus.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.sound.SoundPoolManager;

import app.settings.ThemeManager;

import app.util.GlobalEventBus;

import titles.TitleProvider;

/**
 * Settings screen for key sounds: a switch stored under "sound_on" (default true) in the default
 * preferences, where the keyboard reads it, and a radio group of sound choices stored under
 * "sound_tag".
 */
public class SoundSettingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, TitleProvider {
    private String TAG = "SoundSettingFragment";

    private SwitchMaterial checkBoxShoundEnabled;
    private AudioManager mAudioManager;
    /**
     * Order matters here. The preference is written first, so checkRadioGroupSelection and
     * playSelectedSound read the new value. Switching on plays the current sound at once;
     * switching off only logs.
     */
    CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", isChecked).apply();
            checkRadioGroupSelection();
            playSelectedSound();

            GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.global));
        }
    };

    RadioButton mButtonCustomThemeSound;
    private RadioGroup radioGroup;
    private TextView mThemeName;

    public static SoundSettingFragment newInstance() {
        SoundSettingFragment fragment = new SoundSettingFragment();
        return fragment;
    }

    /**
     * Both listeners are removed while the views are set. Otherwise setChecked and check would run
     * the user handlers, writing preferences, playing a sound and posting a ReinitEvent on every
     * resume.
     */
    private void checkRadioGroupSelection() {
        boolean isSoundOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("sound_on", true);
        checkBoxShoundEnabled.setOnCheckedChangeListener(null);
        checkBoxShoundEnabled.setChecked(isSoundOn);
        checkBoxShoundEnabled.setOnCheckedChangeListener(mCheckListener);

        radioGroup.setOnCheckedChangeListener(null);
        // The theme's current sound definition supplies the id to check, and onCheckedChanged maps
        // ids back through the same getDefaultResId values.
        int rId = ThemeManager.getInstance(getContext()).getSoundDef().getDefaultResId();
        radioGroup.check(rId);
        radioGroup.setOnCheckedChangeListener(this);

        // Runs last, so when sound is off the listener reattached just above is removed again.
        setRadioGroupEnabled(isSoundOn);
    }

    private void findViews(View rootView) {
        checkBoxShoundEnabled = (SwitchMaterial) rootView.findViewById(R.id.checkBoxSoundEnabled);
        checkBoxShoundEnabled.setOnCheckedChangeListener(mCheckListener);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioSoundGroup);
        radioGroup.setOnCheckedChangeListener(this);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        mThemeName = (TextView) rootView.findViewById(R.id.txtThemeName);
        mThemeName.setText(ThemeManager.getInstance(getContext()).getCurrentTheme().getAppName());

        mButtonCustomThemeSound = (RadioButton) rootView.findViewById(R.id.defaultThemeSound);
        // When the current theme has no sound, the theme-sound button stays in the layout but is
        // GONE, so the user cannot pick it.
        if (ThemeManager.getInstance(rootView.getContext()).getCurrentTheme().hasSound(getContext())) {
            mButtonCustomThemeSound.setVisibility(View.VISIBLE);
        } else {
            mButtonCustomThemeSound.setVisibility(View.GONE);
        }
    }

    private void playSelectedSound() {
        boolean isSoundOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("sound_on", true);
        if (isSoundOn) {
            SoundPoolManager.getInstance().playByName(getContext(),
                    ThemeManager.getInstance(getContext()).getSoundDef().name(), -1, 1f);
        } else Log.d(TAG, "soundNotEnabled ");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sound_settings;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d(TAG, "onCheckedChanged ");

        // Every SoundDef whose default id equals checkedId is written, and the last one wins. An
        // id with no match writes nothing, and apply commits an empty edit.
        SharedPreferences.Editor editor = prefs.edit();
        for (SoundPoolManager.SoundDef d : SoundPoolManager.SoundDef.values()) {
            if (checkedId == d.getDefaultResId()) {
                editor.putString("sound_tag", d.name());
            }
        }
        editor.apply();
        playSelectedSound();

        // Posted after the edit is applied, so receivers that read preferences in memory see the
        // new sound_tag.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.global));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // findViews needs the root view from super, so it must run before the view is returned and
        // before onResume syncs the views.
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncing on every resume reloads the switch and the selection from stored state
        // instead of relying on what the views last showed.
        checkRadioGroupSelection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String provideTitle(Context ctx) {
        return ctx.getResources().getString(R.string.sounds);
    }

    public void setRadioGroupEnabled(boolean enabled) {
        // Enabled buttons use activate_custom and disabled ones activate_custom_notselected. Only
        // RadioButton children are recolored and toggled.
        int color = getResources().getColor(enabled ? R.color.activate_custom : R.color.activate_custom_notselected);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View v = radioGroup.getChildAt(i);
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) v;
                rb.setTextColor(color);
                rb.setEnabled(enabled);
            }
        }
        radioGroup.setEnabled(enabled);

        // With the listener removed, checks on a disabled group neither save nor play anything.
        radioGroup.setOnCheckedChangeListener(enabled
                ? this
                : null
        );
    }
}

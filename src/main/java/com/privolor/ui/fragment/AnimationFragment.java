/*
 * Keeps the boolean preference "background.anim" in the default shared preferences in step with
 * one checkbox. onCreate fetches the preferences, onViewCreated binds the checkbox and its
 * surrounding row, and onResume loads the stored value into the checkbox. Ticking the box, or
 * tapping the row (which flips it), reaches onCheckedChanged, which writes the new value back.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.privolor.keyboard.R;

import titles.TitleProvider;

public class AnimationFragment extends BaseFragment implements View.OnClickListener, CheckBox.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, TitleProvider {

    private static final String TAG = "AnimationFragment";
    private CheckBox mAnimCheck;
    private SharedPreferences defaultPrefs;
    private RelativeLayout rlAnim;

    /**
     * Runs from onResume, after onViewCreated has bound mAnimCheck; if the state changes,
     * setChecked fires onCheckedChanged, which saves the same value again.
     */
    private void checkSwitchesState() {
        mAnimCheck.setChecked(readAnimationPreference());
    }

    public static AnimationFragment newInstance() {
        return new AnimationFragment();
    }

    /**
     * A key that was never written reads as true, so animation counts as on until the user
     * switches it off.
     */
    private boolean readAnimationPreference() {
        return defaultPrefs.getBoolean("background.anim", true);
    }

    private void saveAnimationPreference(boolean enabled) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        defaultPrefs.edit().putBoolean("background.anim", enabled).apply();
    }

    @Override
    public int getLayoutId() {
        return R.layout.animationfragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.checkAnim:
                saveAnimationPreference(isChecked);
                break;
        }
    }

    /**
     * Required by the RadioGroup listener interface; this class never registers it, and it does
     * nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAnim:
                // The row shares the checkbox's save path, because flipping the box triggers
                // onCheckedChanged.
                mAnimCheck.setChecked(!mAnimCheck.isChecked());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that it exists before onResume reads the preference.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        checkSwitchesState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimCheck = view.findViewById(R.id.checkAnim);
        rlAnim = view.findViewById(R.id.rlAnim);
        mAnimCheck.setOnCheckedChangeListener(this);
        rlAnim.setOnClickListener(this);
    }

    @Override
    public String provideTitle(Context context) {
        return context.getResources().getString(R.string.animation);
    }
}

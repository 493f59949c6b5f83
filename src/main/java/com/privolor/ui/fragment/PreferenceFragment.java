package com.privolor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A screen of the app's preferences (android.preference types, such as the RobotoLight ones).
 * It is an androidx Fragment, so the stack manager can show it; the preferences named by
 * addPreferencesFromResource are shown by a platform preference fragment placed in its view.
 */
public class PreferenceFragment extends Fragment {

    private static final String ARG_PREFERENCES_RES_ID = "preferences_res_id";

    private int preferencesResId;
    private ScreenPreferences screenPreferences;

    /**
     * Takes the xml resource of the preferences to show. Called from onCreate.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        this.preferencesResId = preferencesResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenPreferences = new ScreenPreferences();
        screenPreferences.createdByScreen = true;
        Bundle args = new Bundle();
        args.putInt(ARG_PREFERENCES_RES_ID, preferencesResId);
        screenPreferences.setArguments(args);
        requireActivity().getFragmentManager().beginTransaction()
                .replace(view.getId(), screenPreferences)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (screenPreferences != null && !requireActivity().isDestroyed()) {
            requireActivity().getFragmentManager().beginTransaction()
                    .remove(screenPreferences)
                    .commitAllowingStateLoss();
        }
        screenPreferences = null;
        super.onDestroyView();
    }

    /**
     * The platform preference fragment that inflates and shows the preferences.
     */
    public static class ScreenPreferences extends android.preference.PreferenceFragment {

        private boolean createdByScreen;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!createdByScreen) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            int resId = getArguments() == null ? 0 : getArguments().getInt(ARG_PREFERENCES_RES_ID);
            if (resId != 0) {
                addPreferencesFromResource(resId);
            }
        }
    }
}

/*
 * Shows the trial introduction screen and wires its "No thanks" text to leave it. A tap is
 * reported to the activity view model, and then the phase view model is told to start loading.
 */
package com.privolor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivityViewModel;

import app.common.PhaseViewModel;

public class TrialIntroductionFragment extends BaseFragment {

    private PhaseViewModel appPhaseManager;
    private MainActivityViewModel mainActivityViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trial_introduction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //noinspection ConstantConditions
        appPhaseManager = ViewModelProviders.of(getActivity()).get(PhaseViewModel.class);
        //noinspection ConstantConditions
        mainActivityViewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
        // Both view models come from the activity scope, so they are the instances that the
        // hosting activity and its other fragments share. They must be set here, before
        // onViewCreated adds the click listener that uses them.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // "No thanks" - move on
        TextView cancelButton = (TextView) view.findViewById(R.id.fragment_trial_intro_no_thanks);
        cancelButton.setOnClickListener(v -> {
            mainActivityViewModel.trackUserActivity();
            appPhaseManager.startPhaseLoading();
        });
    }
}

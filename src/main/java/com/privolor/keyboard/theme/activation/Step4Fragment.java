/*
 * Fourth activation step, with an apply-theme button and a premium-theme link. Both first try an
 * interstitial from the activity-scoped InterstitialsV1ViewModel, choosing the main or Alt loader
 * by isPremiumUser, and act immediately only when no ad is ready. When an ad is shown, the action
 * is deferred: onResume reads the recorded NextAction after the ad closes, then either opens the
 * premium app's store page or posts ActivationLauncher. Opening the store waits on
 * ConfigViewModel's config stream for the premium app name.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;

import app.promo.ConfigViewModel;

import app.promo.EventBus;

import app.promo.NativeAdHelper;

import analytics.AnalyticsEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

public class Step4Fragment extends Fragment {
    private boolean isPremiumUser;
    /**
     * Activity-scoped model supplying the config stream used for store launches.
     */
    ConfigViewModel sharedModel;

    private InterstitialsV1ViewModel viewModel;
    private String applyButtonText;

    private View.OnClickListener openThemesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MoreThemesActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Launches the store at once when the chosen loader has no ad ready; otherwise onResume
     * launches it after the ad closes.
     */
    private View.OnClickListener premiumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( isPremiumUser ) {
                if(!viewModel.showPremiumAd(getActivity())) {
                    openPremiumApp(getContext(), getContext().getPackageName());
                }
            } else {
                if(!viewModel.showPremiumAltAd(getActivity())) {
                    openPremiumApp(getContext(), getContext().getPackageName());
                }
            }

        }
    };

    /**
     * Does nothing for an empty config. The referrer value is percent-encoded so that its own "="
     * and "&" stay inside the referrer parameter; with pkg "com.example" it decodes to
     * "utm_source=com.example&utm_medium=kbt_premium&...".
     */
    private static void launchMarket(Context context, String pkg, ConfigResponse config) throws Exception {
        if (config.isEmpty()) {
            return;
        }
        ActivationUtils.openUrl(context, "market://details?id=" + config.premium_app_name + "&referrer=utm_source%3D" + pkg + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard");
    }

    private void openPremiumApp(Context context, String referrer) {
        // Each call subscribes anew, and the lambda launches the store on the main thread for
        // every config the stream emits.
        sharedModel.getConfigStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> launchMarket(context, referrer, config));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to the activity shares both models with the activity's other fragments and keeps
        // them alive while an ad covers the screen.
        final ConfigViewModel model = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
        sharedModel = model;

        isPremiumUser = model.isLoading();

        viewModel = ViewModelProviders.of(getActivity()).get(InterstitialsV1ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_4, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, including the return from an interstitial.
        Bundle dataShowThemes = new Bundle();
        dataShowThemes.putString("Screen", "s4");
        AnalyticsEvent.logEventWithParams("Show_Screen", dataShowThemes);

        // when returning from ad redirect to theme premium app
        if (viewModel.getNextAction() == InterstitialsV1ViewModel.NextAction.OPEN_PREMIUM_THEME) {
            // Reset before acting so that a later resume does not repeat the launch; it also
            // leaves NONE for the check below.
            viewModel.resetNextAction();
            openPremiumApp(getContext(), getContext().getPackageName());
        }

        // when returning from ad redirect to show theme apply
        if (viewModel.getNextAction() == InterstitialsV1ViewModel.NextAction.APPLY_THEME) {
            viewModel.resetNextAction();

            // Logs the same event and posts the same launcher as the no-ad path in the click
            // handler, so both paths end in the same step.
            Bundle data = new Bundle();
            data.putString("third_step","apply_theme");
            AnalyticsEvent.logEventWithParams("activation_steps", data);

            EventBus.instance.post(new ThemeActivationActivity.ActivationLauncher());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Step 4

        final TextView viewById = (FontTextView) view.findViewById(R.id.apply_theme);
        // Reached through a FontTextView cast, so the layout must declare apply_theme with that
        // class.
        applyButtonText = getString(R.string.apply_theme);
        viewById.setText(applyButtonText);

        // Once a click is accepted, further clicks within the next second are dropped, so a quick
        // second tap cannot show two ads or post two launchers.
        RxView.clicks(viewById)
                .throttleFirst(1L, TimeUnit.SECONDS)  // prevent double clicking
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The branches differ only in the loader they try. When no ad is shown,
                        // they log the step and post ActivationLauncher at once; a shown ad leaves
                        // that to onResume.
                        if( isPremiumUser ) {
                            if (!viewModel.showApplyThemeAd(getActivity())) {
                                Bundle d = new Bundle();
                                d.putString("third_step", "apply_theme");
                                AnalyticsEvent.logEventWithParams("activation_steps", d);
                                EventBus.instance.post(new ThemeActivationActivity.ActivationLauncher());
                            }
                        } else{
                            if (!viewModel.showApplyThemeAltAd(getActivity())) {
                                Bundle d = new Bundle();
                                d.putString("third_step", "apply_theme");
                                AnalyticsEvent.logEventWithParams("activation_steps", d);
                                EventBus.instance.post(new ThemeActivationActivity.ActivationLauncher());
                            }
                        }

                    }
                });

        FontTextView inclTheme = (FontTextView) view.findViewById(R.id.step_4_premium_theme);
        inclTheme.setOnClickListener(premiumClickListener);

        // fb banner
        new NativeAdHelper(getActivity(), view, "", R.layout.fb_nativead_banner).loadAd();
    }
}

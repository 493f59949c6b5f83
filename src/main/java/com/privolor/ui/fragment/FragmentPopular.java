/*
 * Builds the top-themes tab as rows of two theme cards, with banner ads placed between rows, and
 * handles a pending request to apply a keyboard theme. Theme data comes from the ReadTopNewJson
 * singleton rather than from the list handed to onDataSuccess, so the data-refresh and ad-free
 * events both rebuild the rows from that shared source. The apply flow runs on each resume and on
 * ApplyPendingThemeEvent. It reads the request from the shared AppState, sends the user through
 * keyboard activation when needed, and records handledRequestId so a request is acted on only
 * once. A package left pending during activation is picked up again when an activation step
 * completes.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import gate.AdGate;

import fragments.ActivationSteps;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.BannerAdEvent;
import com.privolor.ad.FacebookAds;
import com.privolor.ad.FacebookBannerId;
import com.privolor.app.AppState;
import com.privolor.data.AppAttrib;
import com.privolor.feature.Config;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.helper.NetworkUtils;
import com.privolor.helper.Phase;
import com.privolor.helper.ThemeSwitcher;
import com.privolor.keyboard.helper.ActivationStep;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.cards.TwoColumnCardData;

import app.navigation.Navigator;

import app.events.Produce;

import app.util.GlobalEventBus;
import app.util.StringUtils;

import analytics.AnalyticsEvent;

import dialogs.ConfirmApplyThemeDialog;

import events.ApplyPendingThemeEvent;

import java.util.ArrayList;
import java.util.List;

import activation.ActivationDialog;
import activation.KeyDetector;

/**
 * fragment to display "top" section of app
 */

public class FragmentPopular extends FragmentCategories {

    /**
     * Minimum gap in milliseconds between two accepted cover clicks; taps inside this window are
     * dropped, so a quick double tap opens only one screen.
     */
    private static final long CLICK_COOLDOWN_TIME = 1000;
    /**
     * Theme requested while the keyboard still had to be enabled or selected; the
     * StepCompletedEvent handler offers it later, and it is set to the empty string once handled.
     */
    private String pendingThemeSelectionPackage;
    private ThemeSwitcher themeSwitchHelper;
    /**
     * Time of the last accepted cover click; because it starts at 0, the first click always gets
     * through.
     */
    private long lastClickMillis;
    public static final String TAG = "FragmentPopular";

    public static Fragment getInstance() {
        return new FragmentPopular();
    }

    @Override
    protected String getViewTag() {
        return "TabTop";
    }

    @Override
    protected void onDataSuccess(List<AppAttrib> data) {

        // The parameter is overwritten with the singleton's topTheme list, so callers may pass
        // null or any list, as the refresh and ad-free handlers below do; until that list is
        // loaded, the method returns without touching the adapter.
        data = ReadTopNewJson.GetInstance().topTheme;
        if (data == null) {
            Log.d(TAG, "no data yet ");
            return;
        }

        final List<GenericAdapter.AdapterItem> items = new ArrayList<>();
        final List<AppAttrib> topThemes = data;
        initAds(FacebookBannerId.Wave_Top_Native);

        // Steps two themes at a time and builds one row per pass. With 5 themes the rows start at
        // 0, 2 and 4; the last row has twoInRow false and a null right card, and the positions run
        // from 1 to 5.
        for (int index = 0; index < topThemes.size(); index += 2) {
            boolean twoInRow = index + 1 < topThemes.size();
            // Positions are 1-based indices stored on the AppAttrib objects themselves, which form
            // the same list later handed to the navigator.
            topThemes.get(index).position = index + 1;
            if (twoInRow) {
                topThemes.get(index + 1).position = index + 2;
            }
            // An ad goes above the row only when the placement rule allows it for this even index
            // and the provider still has an ad; a missing or exhausted provider just leaves the
            // row without one.
            if (canPlaceBannerAd(index) && getAdProvider() != null && getAdProvider().hasNext()) {
                items.add(new LandscapeBannerAdData(getAdProvider().getNext(), getAdmobNativeId()));
            }

            TwoColumnCardData row = new TwoColumnCardData();
            row.configureTwoColumn(getContext(),
                    new AppCard.CoverClickListener() {
                @Override
                public void onClickCover(AppCard c, int position) {
                    // Example: a click accepted at 5000 ms blocks clicks until 6000 ms; a click at
                    // 5600 returns here, and one at exactly 6000 is accepted.
                    long now = System.currentTimeMillis();
                    if (now < lastClickMillis + CLICK_COOLDOWN_TIME)
                        return;
                    lastClickMillis = now;
                    Log.d(TAG, "onClickCover " + c.getPackageName() + " position " + position);
                    Bundle bundle = new Bundle();
                    bundle.putString("place", "THEME_SCREENS_NEW");
                    bundle.putString("theme", c.getPackageName());
                    // The click is logged before the network check, so taps made while offline are
                    // counted too.
                    AnalyticsEvent.logEventWithParams("COVER_CLICKS", bundle);
                        if (!NetworkUtils.isOnline(getContext())) {
                            Log.d(TAG, "onClick returning because isNetworkConnected");
                            checkNetwork();
                        } else {
                            // Both screens receive the full topThemes list and the tapped
                            // position; the flag only chooses which screen opens.
                            if (ActivationSteps.getInstance().carouselEnabled) {
                                Navigator.openKeyboardWallpaperCarousel(getActivity(), c.getPackageName(), BaseDetailFragment.DetailSource.ARGS,
                                        position, BaseDetailFragment.DetailSource.ARGS.name().toLowerCase(), c.hasPairedWallpaper(), topThemes);
                            } else {
                                Navigator.openDetailScreenWithKeyboards(getActivity(), c.getPackageName(), BaseDetailFragment.DetailSource.ARGS,
                                        position, BaseDetailFragment.DetailSource.ARGS.name().toLowerCase(), c.hasPairedWallpaper(), topThemes);
                            }
                }
            }
           }, null,
                   topThemes.get(index), twoInRow ? topThemes.get(index + 1) : null);
            items.add(row);
        }
        // Replaces the adapter contents in one call, then lets the parent finish its success
        // handling.
        mAdapter.setItems(items);
        endOnDataSuccess();
    }
    /**
     * Runs only after the privacy policy is accepted, the ad gate is open and the activity is in
     * the Content or HomeScreen phase; any failing check returns silently, and the next resume or
     * event tries again.
     */
    private void applyPendingKeyboardTheme() {
        Phase phase = ((MainActivity) requireActivity()).getCurrentPhase();
        Log.d(TAG, "applyPendingKeyboardTheme > startupPhase " + phase);
        if (!GDPRHelper.isPolicyAccepted(requireContext()))
            return;

        if (!AdGate.isOpen(requireContext()))
            return;

        boolean sameOrLaterPhase = phase == Phase.Content
                || phase == Phase.HomeScreen;
        if (!sameOrLaterPhase)
            return;

        // Acts only on an app open that asked to apply a theme with intentType "new" and a named
        // theme; any other open leaves the state untouched.
        if (AppState.getInstance().openContext == AppState.AppOpenContext.applyTheme
                && AppState.getInstance().intentType != null
                && AppState.getInstance().intentType.equals("new")
                && AppState.getInstance().requestedThemeName != null) {
            // The request is already handled. Both apply paths set handledRequestId to pendingRequestId,
            // so later resumes stop here.
            if (AppState.getInstance().pendingRequestId == AppState.getInstance().handledRequestId)
                return;

            Context ctx = requireContext();
            // In both activation branches handledRequestId is left unchanged, so each later resume
            // repeats this step until the keyboard is enabled and selected; meanwhile the package
            // is kept for the StepCompletedEvent handler.
            if (!ActivationStep.isKeyboardEnabled(ctx)) {
                pendingThemeSelectionPackage = AppState.getInstance().requestedThemeName;
                ActivationDialog.newInstance(true)
                        .show(getChildFragmentManager(), "ActivationDialog");
            } else if (!ActivationStep.isKeyboardSelected(ctx)) {
                pendingThemeSelectionPackage = AppState.getInstance().requestedThemeName;
                GlobalEventBus.getBus().post(new KeyDetector());
            }
            else {

                // Themes whose name contains CustomTheme_ are applied without asking, 600 ms later
                // through the handler. Other themes go through the confirmation dialog, and the
                // open context is reset to launcher so the first condition above fails on later
                // resumes.
                if (AppState.getInstance().requestedThemeName.contains("CustomTheme_")) {
                    AppState.getInstance().handledRequestId = AppState.getInstance().pendingRequestId;
                    handler.postDelayed(this::onConfirmApplyTheme, 600);
                } else {
                    askApplyTheme(AppState.getInstance().requestedThemeName);
                    AppState.getInstance().openContext = AppState.AppOpenContext.launcher;
                }
                // Clearing the pending package stops the StepCompletedEvent handler from asking a
                // second time.
                pendingThemeSelectionPackage = "";
            }
        }
    }

    private void askApplyTheme(String applyTheme) {
        // Marks the request handled before the dialog shows, so a dismissed or declined dialog
        // still counts and is not offered again on resume.
        AppState.getInstance().handledRequestId = AppState.getInstance().pendingRequestId;
        final ConfirmApplyThemeDialog dialog = ConfirmApplyThemeDialog.newInstance(applyTheme);
        dialog.show(getChildFragmentManager(), "DownloadKeyboardDialog");
        // Any action closes the dialog; only "apply" goes on to switch the theme.
        dialog.subscribeToEvents(action -> {
            dialog.dismiss();
            if ("apply".equals(action)) {
                //user confirmed the theme to be applied
                onConfirmApplyTheme();
            }
        });
    }

    /**
     * Always applies AppState.requestedThemeName, whatever value was passed to askApplyTheme. The switcher
     * is created when needed and released in onDestroyView.
     */
    private void onConfirmApplyTheme() {
        if (themeSwitchHelper == null)
            themeSwitchHelper = new ThemeSwitcher(requireContext());
        themeSwitchHelper.applyThemeByPackage(AppState.getInstance().requestedThemeName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks the pending request; handledRequestId keeps an already handled
        // request from repeating.
        applyPendingKeyboardTheme();
    }
    @Override
    public void onDestroyView() {
        // Releases the switcher together with the view; onConfirmApplyTheme builds a fresh one if
        // a theme is applied after the view is recreated.
        if (themeSwitchHelper != null) {
            themeSwitchHelper.release();
            themeSwitchHelper = null;
        }
        super.onDestroyView();
    }

    @Produce
    public void onReceiveApplyPendingTheme(@SuppressWarnings("unused") ApplyPendingThemeEvent event) {
        applyPendingKeyboardTheme();
    }

    @Produce
    public void on(@SuppressWarnings("unused") ReadTopNewJson.ThemeDataRefreshEvent event) {
        // Passing null works here because onDataSuccess reads the singleton list itself.
        onDataSuccess(null);
    }

    @Produce
    public void on(@SuppressWarnings("unused") AdManager.AdFreeEvent e) {
        // Rebuilds the rows on an AdFreeEvent; the argument is again replaced by the singleton
        // list.
        onDataSuccess(appAttribListResponse); //refresh
    }

    @Produce
    public void on(@SuppressWarnings("unused") ActivationStep.StepCompletedEvent e) {
        // Acts only when an activation step left a package pending, the keyboard is selected and
        // intentType is "new".
        if (StringUtils.isEmpty(pendingThemeSelectionPackage))
            return;

        Context ctx = requireContext();
        if (!ActivationStep.isKeyboardSelected(ctx)) {
            return;
        }

        boolean pendingDownloadAction = "new".equals(AppState.getInstance().intentType);
        if (!pendingDownloadAction)
            return;

        // Showing a DialogFragment after the state is saved throws, so the dialog is shown only
        // while the fragment is resumed; otherwise the package stays pending.
        if (isAdded() && isResumed() && !isStateSaved()) {
            askApplyTheme(pendingThemeSelectionPackage);
            pendingThemeSelectionPackage = "";
        }
    }
    @Override
    @Produce
    public void on(@SuppressWarnings("unused") ApkStatusListener.NewThemeDownloadedEvent event) {
        Log.d(TAG, "newThemeDownloaded ");
        removeInstalledThemesAndRefresh();
    }

    @Override
    @Produce
    public void on(@SuppressWarnings("unused") ApkStatusListener.NewThemeInstalledEvent event) {
        Log.d(TAG, "on NewThemeInstalled");
        requestUpdate();
    }

    @Override
    @Produce
    public void onAdLoaded(BannerAdEvent e) {
        // Because && binds tighter than ||, this refreshes when a Loaded event carries the
        // Wave_Top_Native ad itself, or when an event carries no ad and either Facebook banners
        // are disabled or that placement's holder is in the error state.
        if (e != null && e.type == BannerAdEvent.Type.Loaded
                && e.nativeAd == AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.Wave_Top_Native)
                || e != null && e.nativeAd == null &&
                (!Config.ADS_FACEBOOK_BANNER.isEnabled()
                || AdManager.getInstance().getFacebookAds().getHolder(FacebookBannerId.Wave_Top_Native).state == FacebookAds.NativeAdHolder.State.error)) {
            refresh();
        }
    }

    @Override
    public String getApiMethod() {
        // Endpoint path for this tab, the same one FragmentTop uses.
        return "/api/top";
    }

    @Override
    protected AdmobNativeId getAdmobNativeId() {
        return AdmobNativeId.TAB_TOP;
    }
}

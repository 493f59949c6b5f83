/*
 * Shows the "new" themes as a list of two-column cards, with native banner ads placed between
 * rows, and rebuilds that list whenever theme data, ad-free state or matching ad events arrive.
 * Cover clicks are debounced, logged, then routed to the carousel or the detail screen. On each
 * resume it checks whether the app was opened to apply a "new" theme. If the keyboard is not yet
 * enabled or selected, it stores the requested package and resumes on ActivationChangedEvent. Once
 * ready, it confirms and applies through ThemeSwitcher, setting handledRequestId so one request is
 * handled once.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import gate.AdGate;

import fragments.ActivationSteps;

import com.facebook.ads.NativeAd;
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

import analytics.AnalyticsEvent;

import app.events.Produce;
import app.navigation.Navigator;
import app.util.GlobalEventBus;
import app.util.StringUtils;

import dialogs.ConfirmApplyThemeDialog;

import java.util.ArrayList;
import java.util.List;

import activation.ActivationDialog;
import activation.KeyDetector;

public class FragmentAllNew extends FragmentCategories {
    public static final String TAG = "FragmentAllNew";
    /**
     * Created lazily by onConfirmApplyTheme and released in onDestroyView, so each view lifetime
     * gets its own instance.
     */
    private ThemeSwitcher themeSwitchHelper;
    /**
     * Theme package waiting for keyboard activation; an empty string means nothing is pending.
     */
    private String pendingThemeSelectionPackage;
    /**
     * Let's ignore click spams
     */
    private static final long CLICK_COOLDOWN_TIME = 1000L;
    /**
     * Time of the last accepted cover click, in System.currentTimeMillis units; rejected clicks
     * leave it unchanged.
     */
    private long lastClickMillis;

    public FragmentAllNew() {
    }

    @Override
    public String getApiMethod(){
        return "/api/new";
    }

    public static Fragment getInstance() {
        FragmentAllNew fragment = new FragmentAllNew();
        return fragment;
    }

    @Override
    protected AdmobNativeId getAdmobNativeId() {
        return AdmobNativeId.TAB_NEW;
    }

    @Override
    protected String getViewTag() {
        return "TabNew";
    }

    @Produce
    public void on(ReadTopNewJson.ThemeDataRefreshEvent event) {
        // onDataSuccess ignores its argument and reads ReadTopNewJson's list directly, so null is
        // enough to trigger a rebuild.
        onDataSuccess(null);
    }

    @Produce
    public void on(AdManager.AdFreeEvent event) {
        onDataSuccess(appAttribListResponse);
    }

    /**
     * Finishes a theme application deferred by applyPendingKeyboardTheme; each check that fails
     * keeps the pending package for a later event.
     */
    @Produce
    public void on(ActivationStep.ActivationChangedEvent event) {
        if (StringUtils.isEmpty(pendingThemeSelectionPackage)) {
            return;
        }
        if (!ActivationStep.isKeyboardSelected(requireContext())) {
            //If keyboard not activated, don't apply
            return;
        }
        if (!"new".equals(AppState.getInstance().intentType)) {
            return;
        }
        // The dialog is shown only while the fragment can commit a transaction; otherwise the
        // package stays pending and onResume can pick the request up again.
        if (isAdded() && isResumed() && !isStateSaved()) {
            askApplyTheme(pendingThemeSelectionPackage);
            pendingThemeSelectionPackage = "";
        }
    }

    @Override
    @Produce
    public void on(ApkStatusListener.NewThemeDownloadedEvent event) {
        Log.d(TAG, "newThemeDownloaded ");
        removeInstalledThemesAndRefresh();
    }

    @Override
    @Produce
    public void on(ApkStatusListener.NewThemeInstalledEvent event) {
        Log.d(TAG, "on NewThemeInstalled");
        requestUpdate();
    }

    @Override
    @Produce
    public void onAdLoaded(BannerAdEvent adEvent) {
        // && binds tighter than ||, so this block is entered for a null event, a non-Loaded event,
        // or a Loaded event whose ad is neither of the two New placements.
        if (adEvent == null
                || adEvent.type != BannerAdEvent.Type.Loaded
                || adEvent.nativeAd != AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.Wave_New_Native)
                && adEvent.nativeAd != AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.Wave_New_Native_2)) {
            // Past this point the event has a null nativeAd; a refresh happens only if Facebook
            // banners are disabled or at least one of the two holders is in the error state.
            if (adEvent == null || adEvent.nativeAd != null) {
                return;
            }
            if (Config.ADS_FACEBOOK_BANNER.isEnabled()) {
                if (AdManager.getInstance().getFacebookAds().getHolder(FacebookBannerId.Wave_New_Native).state != FacebookAds.NativeAdHolder.State.error
                        && AdManager.getInstance().getFacebookAds().getHolder(FacebookBannerId.Wave_New_Native_2).state != FacebookAds.NativeAdHolder.State.error) {
                    return;
                }
            }
        }
        refresh();
    }

    @Override
    protected void onDataSuccess(List<AppAttrib> appAttribs) {
        // If the list has not been loaded yet, the adapter keeps its current items.
        List<AppAttrib> list = ReadTopNewJson.GetInstance().newTheme;
        if (list == null) {
            Log.d(TAG, "no data yet ");
            return;
        }
        List<GenericAdapter.AdapterItem> cards = new ArrayList<>();

        // Prepares the two Facebook placements this tab uses, which getAdProvider then serves
        // inside the loop.
        initAds(FacebookBannerId.Wave_New_Native, FacebookBannerId.Wave_New_Native_2);
        // Steps two items per row; with five themes the rows start at 0, 2 and 4, and the last row
        // gets a null right card.
        for (int i = 0; i < list.size(); i += 2) {
            boolean hasNextCard = i + 1 < list.size();
            // Positions are 1-based, so the row at i = 2 numbers its items 3 and 4.
            list.get(i).position = i + 1;
            if (hasNextCard) {
                list.get(i + 1).position = i + 2;
            }
            // An ad row is added above a theme row only when canPlaceBannerAd allows index i and
            // the provider still has an ad, so running out of ads just leaves rows without
            // banners.
            if (canPlaceBannerAd(i)
                    && getAdProvider() != null
                    && getAdProvider().hasNext()) {
                NativeAd fbNativeAd = getAdProvider().getNext();
                cards.add(new LandscapeBannerAdData(
                        fbNativeAd, getAdmobNativeId()));
            }
            TwoColumnCardData twoColumnCard =
                    new TwoColumnCardData();
            twoColumnCard.configureTwoColumn(getContext(),

                    new AppCard.CoverClickListener() {
                        /**
                         * callback when cover grid is clicked
                         *
                         * @param coverGrid the clicked card that triggered the cover click
                         * @param position the item position in the grid
                         */
                        @Override
                        public void onClickCover(AppCard coverGrid, int position) {
                            //Debounce user clicks spam
                            long tick = System.currentTimeMillis();
                            // Example: with the last accepted click at 10,000 ms, a click at
                            // 10,500 is dropped, and one at 11,000 is accepted.
                            if (tick < lastClickMillis + CLICK_COOLDOWN_TIME) {
                                return;
                            }
                            // Set before the network check, so a click rejected for being offline
                            // still starts a new cooldown.
                            lastClickMillis = tick;
                            Log.d(TAG, "onClickCover " + coverGrid.getPackageName() + " position " + position);

                            {
                                // The click is logged even when the network check below then stops
                                // the navigation.
                                Bundle bundle = new Bundle();
                                bundle.putString("place", "THEME_SCREENS_NEW");
                                bundle.putString("theme", coverGrid.getPackageName());
                                AnalyticsEvent.logEventWithParams("COVER_CLICKS", bundle);
                            }
                            if (!NetworkUtils.isOnline(getContext())) {
                                Log.d(TAG, "onClick returning because isNetworkConnected");
                                checkNetwork();
                                return;
                            }

                            // Both paths pass the same package, source, position and wallpaper
                            // flag; only the carousel gets an extra null argument.
                            if (ActivationSteps.getInstance().carouselEnabled) {
                                Navigator.openKeyboardWallpaperCarousel(
                                        getActivity(),
                                        coverGrid.getPackageName(),
                                        BaseDetailFragment.DetailSource.NEW,
                                        position,
                                        BaseDetailFragment.DetailSource.NEW.name().toLowerCase(),
                                        coverGrid.hasPairedWallpaper(),
                                        null);
                            } else {
                                Navigator.openDetailScreen(
                                        getActivity(),
                                        coverGrid.getPackageName(),
                                        BaseDetailFragment.DetailSource.NEW,
                                        position,
                                        BaseDetailFragment.DetailSource.NEW.name().toLowerCase(),
                                        coverGrid.hasPairedWallpaper());
                            }
                        }
                    },
                    null,
                    //configure two column cards. left and right
                    //left
                    list.get(i),
                    //right
                    hasNextCard ? list.get(i + 1) : null);
            cards.add(twoColumnCard);
        }

        // Replaces every adapter item, so each call rebuilds the whole list from scratch.
        mAdapter.setItems(cards);

        endOnDataSuccess();
    }

    @Override
    public void onDestroyView() {
        // Release before super so the helper does not outlive the view it was built for.
        if (themeSwitchHelper != null) {
            themeSwitchHelper.release();
            themeSwitchHelper = null;
        }
        super.onDestroyView();
    }

    /**
     * Runs on each resume and goes ahead only when GDPR consent is given, AdGate is open, and
     * startup has reached Content or HomeScreen.
     */
    private void applyPendingKeyboardTheme() {
        Phase startupPhase = ((MainActivity) requireActivity()).getCurrentPhase();
        Log.d(TAG, "applyPendingKeyboardTheme > startupPhase " + startupPhase);
        if (!GDPRHelper.isPolicyAccepted(requireContext())) {
            return;
        }
        if (!AdGate.isOpen(requireContext())) {
            return;
        }
        if (startupPhase != Phase.Content
                && startupPhase != Phase.HomeScreen) {
            return;
        }
        // Different pendingRequestId and handledRequestId values mean a new request that has not
        // been handled; setting them equal below keeps later resumes from acting again.
        if (AppState.getInstance().openContext == AppState.AppOpenContext.applyTheme &&
                AppState.getInstance().intentType != null &&
                AppState.getInstance().intentType.equals("new") &&
                AppState.getInstance().requestedThemeName != null &&
                AppState.getInstance().pendingRequestId != AppState.getInstance().handledRequestId) {//else already applied
            //apply pending theme
            Context context = requireContext();
            boolean keyboardEnabled = ActivationStep.isKeyboardEnabled(context);
            // The package is kept in pendingThemeSelectionPackage so the ActivationChangedEvent
            // handler can continue once the user finishes activation.
            if (!keyboardEnabled) {
                pendingThemeSelectionPackage = AppState.getInstance().requestedThemeName;
                ActivationDialog.newInstance( true).show(getChildFragmentManager(), "ActivationDialog");
                return;
            } else if (!ActivationStep.isKeyboardSelected(context)) {
                pendingThemeSelectionPackage = AppState.getInstance().requestedThemeName;
                GlobalEventBus.getBus().post(new KeyDetector());
                return;
            }

            // is activated
            if (AppState.getInstance().requestedThemeName.contains("CustomTheme_")) {
                //your theme
                AppState.getInstance().handledRequestId = AppState.getInstance().pendingRequestId; //we don't ask for confirmation if it's your theme
                // Custom themes skip confirmation and are applied after a 600 ms delay on the
                // handler; the request is already marked handled, so another resume during the
                // wait does nothing.
                handler.postDelayed(() -> {
                    onConfirmApplyTheme();
                }, 600);
            } else {
                askApplyTheme(AppState.getInstance().requestedThemeName);
                // Switching openContext to launcher means the first condition above fails on later
                // resumes as well.
                AppState.getInstance().openContext = AppState.AppOpenContext.launcher;
            }

            pendingThemeSelectionPackage = "";
        }
    }

    /**
     * Asks for confirmation to apply a theme
     *
     * @param themeToApply package of the theme to apply
     */
    private void askApplyTheme(String themeToApply) {
        // Marked handled before the dialog appears, so a resume while it is open does not show a
        // second one.
        AppState.getInstance().handledRequestId = AppState.getInstance().pendingRequestId;
        final ConfirmApplyThemeDialog confirmDownloadKeyboardDialog = ConfirmApplyThemeDialog.newInstance(themeToApply);
        confirmDownloadKeyboardDialog.show(getChildFragmentManager(), "DownloadKeyboardDialog");

        // The dialog is dismissed for any result; only "apply" goes on to change the theme.
        confirmDownloadKeyboardDialog.subscribeToEvents(result -> {
            confirmDownloadKeyboardDialog.dismiss();
            if ("apply".equals(result)) {
                onConfirmApplyTheme();
            }
        });
    }

    /**
     * Applies the pending theme
     */
    private void onConfirmApplyTheme() {
        if (themeSwitchHelper == null) {
            themeSwitchHelper = new ThemeSwitcher(requireContext());
        }
        // Always applies AppState's requestedThemeName, not the package passed to askApplyTheme.
        themeSwitchHelper.applyThemeByPackage(AppState.getInstance().requestedThemeName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume so the fragment is resumed when dialogs are shown.
        applyPendingKeyboardTheme();
    }
}

/*
 * Drives the home screen of the one-screen activation flow. Its four buttons (set keyboard, set
 * wallpaper, more themes, premium app) go through the activity-scoped OneHomeViewModel, which may
 * show an interstitial first and then emits a UserAction. actionObserver turns that action into a
 * screen: the customization or wallpaper fragment in the content container, the top-rated list, an
 * apply-first dialog for deep-link launches, or the premium app's store page. While the flow
 * waits, the view model's loading flag toggles an overlay, and its ad status drives a full loading
 * screen. Each onResume starts the ad-status and icon requests into requestDisposables, and
 * onPause disposes them.
 */
package com.privolor.keyboard.theme.activation.onescreen.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ConfigResponse;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.ui.activity.MainActivity;

import app.promo.ConfigViewModel;

import customization.CustomizationFragment;

import wallpaper.WallpaperFragment;

import java.util.concurrent.TimeUnit;

import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdWrapper;

import app.util.StringUtils;

import analytics.AnalyticsEvent;

import app.navigation.Navigator;

import app.AppConfig;

public class OneHomeFragment extends Fragment {

    private ImageView mainIcon;
    private AdmobNativePresenter adLoader;
    private ConfigViewModel themeModel;
    private OneHomeViewModel viewModel;
    private ViewGroup nativeAdContainer;
    private RelativeLayout loadingScreen;
    private ImageView loadingSpinner;
    private LinearLayout loadingOverlay;

    /**
     * Holds the requests started by loadIcon, openPremiumApp and refreshAd; code reaches it
     * through getRequestDisposables, and onPause disposes it.
     */
    private if_.a_2 requestDisposables;
    private FirebaseAnalytics analytics;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mainHandler = new Handler();
    private NextAction nextAction = NextAction.NONE;

    /**
     * Any failure while waiting for the config ends in a noInternet toast.
     */
    private void onPremiumAppError(Throwable error) throws Exception {
        Log.e("OneHomeFragment", "openPremiumApp", error);
        Toast.makeText(getContext(), getString(R.string.noInternet), Toast.LENGTH_LONG).show();
    }

    private enum NextAction{
        NONE,
        APPLY_THEME,
        SET_WALLPAPER,
        MORE_THEMES,
        PREMIUM_THEME
    }

    public OneHomeFragment() {
    }

    /**
     * Logs the tap to Firebase, then lets the view model either show the customize interstitial or
     * emit CUSTOMIZE at once.
     */
    private final View.OnClickListener setKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("label", "set_keyboard");
            analytics.logEvent("buttonClick", firebaseBundle);

            viewModel.customizeTheme(getActivity());
        }
    };

    /**
     * Follows the same pattern as the keyboard button and ends in CHOOSE_WALLPAPER.
     */
    private final View.OnClickListener setWallpaperListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("label", "set_wallpaper");
            analytics.logEvent("buttonClick", firebaseBundle);

            viewModel.chooseWallpaper(getActivity());
        }
    };

    private final View.OnClickListener moreThemesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewModel.moreThemes(getActivity());
        }
    };

    private final View.OnClickListener bestThemeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewModel.premiumApp(getActivity());
        }
    };

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {

        private void setLoaderVisibility(int visibility) {
            loadingOverlay.setVisibility(visibility);
        }

        @Override
        public void onChanged(Boolean isLoading) {
            // A null value counts as not loading, so the overlay is hidden.
            isLoading = isLoading == null ? false : isLoading;
            int visibility = isLoading ? View.VISIBLE : View.GONE;
            // The visibility change is posted to mainHandler instead of being applied inside
            // onChanged.
            mainHandler.post(() -> setLoaderVisibility(visibility));
        }
    };

    /**
     * Handles the action the view model emits, either after an interstitial closes or at once when
     * no interstitial was ready; MAIN has no case and does nothing.
     */
    private final Observer<OneHomeViewModel.UserAction> actionObserver = new Observer<OneHomeViewModel.UserAction>() {
        @Override
        public void onChanged(OneHomeViewModel.UserAction next) {
            Log.d("OneHomeFragment", "nextActionObserver - next "+next);
            if (next == null) {
                Log.d("OneHomeFragment", "nextActionObserver - next screen is null. Skipping.");
                return;
            }

            switch (next) {
                case CUSTOMIZE: {
                    Bundle args = new Bundle();
                    // The theme's app id is passed under the same argument key that the activation
                    // pager uses for its step fragments.
                    args.putString("extra_theme_shortname", themeModel.getAppId());
                    Fragment f = new CustomizationFragment();
                    f.setArguments(args);

                    getFragmentManager().q()
                            .q(R.id.fragment_onescreen_content, f)
                            .g(null)
                            .i();
                    break;
                }
                case CHOOSE_WALLPAPER: {
                    Bundle args = new Bundle();
                    args.putString("extra_theme_shortname", themeModel.getAppId());
                    Fragment f = new WallpaperFragment();
                    f.setArguments(args);

                    getFragmentManager().q()
                            .q(R.id.fragment_onescreen_content, f)
                            .g(null)
                            .i();
                    break;
                }
                case MORE_THEMES: {
                    openMoreThemes();

                    break;
                }
                case PREMIUM_APP: {
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("label", "free_premium_keyboard");
                    // This path logs through AnalyticsEvent rather than the fragment's
                    // FirebaseAnalytics instance, with the label free_premium_keyboard.
                    AnalyticsEvent.logEventWithParams("buttonClick", firebaseBundle);
                    openPremiumApp();
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onescreen_home, container, false);

        return rootView;
    }

    /**
     * A deep-link launch gets the apply-first dialog instead of the list.
     */
    private void openMoreThemes() {
        if (themeModel.isFromDeepLink()) {
            // ask the user to apply the theme first
            showApplyFirstDialog();
        } else {
            openTopRatedList();
        }
    }

    /**
     * Waits for the theme config, then opens the store page from it, and errors go to
     * onPremiumAppError. The request sits in requestDisposables so that onPause disposes it.
     */
    private void openPremiumApp() {
        getRequestDisposables().c(themeModel
                .getConfigStream()
                .S(hf.a_2.a())
                .d0(this::openPremiumAppStore, this::onPremiumAppError));
    }

    /**
     * Opens MainActivity with the intent_type extra set to toprated.
     */
    private void openTopRatedList() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("intent_type", "toprated");
        startActivity(intent);
    }

    public static OneHomeFragment newInstance() {
        return new OneHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both models are activity-scoped; the deep-link flag is copied into the view model before
        // loadAds so that initAds can log it.
        themeModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
        viewModel = ViewModelProviders.of(getActivity()).get(OneHomeViewModel.class);
        viewModel.setCalledFromDeepLink(themeModel.isFromDeepLink());

        analytics = FirebaseAnalytics.getInstance(getContext());

        // These observers are bound to the fragment's own lifecycle, not its view's, and are added
        // once per onCreate.
        viewModel.getLoading().observe(this, loadingObserver);
        viewModel.getNextAction().observe(this, actionObserver);

        adLoader = new AdmobNativePresenter(getContext());

        // Ads are requested only when savedInstanceState is null, that is, on a fresh creation.
        if (savedInstanceState == null) {
            viewModel.loadAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both requests restart on every resume, since onPause disposes the previous ones.
        refreshAd();

        loadIcon();
    }

    /**
     * Returns early when the view is not bound yet or already shows an image. Otherwise the icon
     * stays hidden until showDefaultIcon or IconLoadCallback.onSuccess makes it visible.
     */
    private void loadIcon() {
        if (mainIcon == null) return;
        if (hasDrawableBitmap(mainIcon)) return;
        mainIcon.setVisibility(View.GONE);

        getRequestDisposables().c(themeModel.getConfigStream()
                .S(hf.a_2.a())
                .d0(this::loadIconFromConfig, this::onIconConfigError));
    }

    /**
     * Any drawable counts as an image except a BitmapDrawable whose bitmap is null. A null
     * drawable, as set on fresh view creation, returns false, so the icon is fetched.
     */
    private boolean hasDrawableBitmap(ImageView view) {
        Drawable d = view.getDrawable();
        boolean hasImage = (d != null);

        if (hasImage && (d instanceof BitmapDrawable)) {
            hasImage = ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
        }

        return hasImage;
    }

    /**
     * A null config or an empty premium_app_name ends the call after a warning, with no toast.
     */
    private void openPremiumAppStore(ConfigResponse response) throws Exception {
        boolean configIsNull = response == null;
        if (configIsNull) {
            Log.w("OneHomeFragment", "openPremiumApp - config null. Skipping.");
            return;
        }

        boolean premiumAppIsEmpty = StringUtils.isEmpty(response.premium_app_name);
        if (premiumAppIsEmpty) {
            Log.w("OneHomeFragment", "openPremiumApp - premium app missing. Skipping.");
            return;
        }

        String appName = response.premium_app_name;
        String themeShortName = themeModel.getAppId();
        String packagePrefix = AppConfig.packagePrefix;
        // The referrer source joins AppConfig.packagePrefix and the theme short name with a dot,
        // so prefix p and short name neon give p.neon.
        String src = packagePrefix + "." + themeShortName;

        // The store details URI names appName and carries a referrer whose utm values are already
        // percent-encoded; "activationV2" is passed to Navigator with it.
        Navigator.openUri(getContext(), Uri.parse("market://details?id=" + appName
                        + "&referrer=utm_source%3D" + src
                        + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard"),
                "activationV2");
    }

    private void loadIconFromConfig(ConfigResponse config) throws Exception {
        ConfigResponse response = config;
        // A null config or an empty icon name falls back to the launcher icon.
        boolean missingConfig = response == null || StringUtils.isEmpty(response.icon);
        if (missingConfig) {
            Log.w("OneHomeFragment", "loadIcon - Missing config. Skip icon loading");
            showDefaultIcon();
            return;
        }

        // The icon name is appended to a fixed image base path and loaded with Picasso;
        // IconLoadCallback then reveals the view or falls back to the launcher icon.
        String iconUrl = "https://cdn.example/images/" + response.icon;
        Picasso.get()
                .load(iconUrl)
                .into(mainIcon, new IconLoadCallback(this));
    }

    private void onIconConfigError(Throwable error) throws Exception {
        Log.e("OneHomeFragment", "loadIcon - getThemeConfig", error);
        showDefaultIcon();
    }

    private void showDefaultIcon() {
        mainIcon.setImageResource(R.drawable.ic_launcher);
        mainIcon.setVisibility(View.VISIBLE);
    }

    /**
     * This class is static, so it reaches the fragment only through this explicit reference. A
     * successful load reveals the icon, and a failed one shows the launcher icon.
     */
    private static class IconLoadCallback implements Callback {
        private final OneHomeFragment fragment;

        IconLoadCallback(OneHomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess() {
            fragment.mainIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Exception e) {
            fragment.showDefaultIcon();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disposes every pending request; onResume starts them again through
        // getRequestDisposables.
        if (requestDisposables != null) {
            requestDisposables.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingSpinner = view.findViewById(R.id.waveLoading);
        loadingScreen = view.findViewById(R.id.loadingScreen);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        mainIcon = view.findViewById(R.id.fragment_onescreen_main_icon);
        nativeAdContainer = view.findViewById(R.id.nativeAdView);

        View nextButton = view.findViewById(R.id.set_keyboard);
        nextButton.setOnClickListener(setKeyboardListener);

        View setWallpaperButton = view.findViewById(R.id.set_wallpaper);
        setWallpaperButton.setOnClickListener(setWallpaperListener);

        View moreThemesButton = view.findViewById(R.id.more_themes);
        moreThemesButton.setOnClickListener(moreThemesListener);

        View bestThemeButton = view.findViewById(R.id.best_theme);
        bestThemeButton.setOnClickListener(bestThemeListener);

        // On a fresh view the icon drawable is cleared, so hasDrawableBitmap returns false and
        // onResume fetches the icon.
        if (savedInstanceState == null) {
            mainIcon.setImageDrawable(null);
        }

        // The native ad observer is registered on every view creation.
        viewModel.getNativeAd().observe(this, adObserver);
    }

    /**
     * Forwards each native ad the view model delivers to showNativeAd.
     */
    private final Observer<NativeAdWrapper> adObserver = nativeAd -> showNativeAd(nativeAd);

    /**
     * Shows a dialog asking the user to apply the theme before getting more themes.
     */
    public void showApplyFirstDialog() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

        View dialogLayout = inflater.inflate(R.layout.dialog_error_apply_before_get_more_themes, null);
        dialog.setView(dialogLayout);

        final AlertDialog alertDialog = dialog.create();

        TextView nextButton = dialogLayout.findViewById(R.id.btn_apply_now);
        // Dismisses the dialog and then replays setKeyboardListener, so the tap is logged as
        // set_keyboard and goes through customizeTheme just like the main button.
        nextButton.setOnClickListener(view -> {
            alertDialog.dismiss();
            setKeyboardListener.onClick(view);
        });

        ImageView closeButton = dialogLayout.findViewById(R.id.btn_close);
        // The close button only dismisses the dialog.
        closeButton.setOnClickListener(view -> OneHomeFragment.dismissDialog(alertDialog, view));

        alertDialog.show();
    }

    /**
     * Without network the loading screen is hidden at once. With network the view model's ad
     * status is observed: onAdStatusChanged handles each status, onAdError hides the loader, and
     * the third handler, hideLoader, hides it as well.
     */
    public void refreshAd() {
        boolean isConnectedToInternet = ActivationUtils.isNetworkAvailable(getContext());

        if (isConnectedToInternet) {
            getRequestDisposables().c(viewModel.getAdStatus()
                    .Q(ef.l_2.M(AdStatus.ERROR).p(2L, TimeUnit.SECONDS))
                    .V(ef.l_2.M(AdStatus.ERROR))
                    .S(hf.a_2.a())
                    .e0(this::onAdStatusChanged, this::onAdError, this::hideLoader));
        } else {
            hideLoader();
        }
    }

    /**
     * Returns the current holder, replacing it with a new one when the field is null or b()
     * returns true.
     */
    private if_.a_2 getRequestDisposables() {
        if (requestDisposables == null || requestDisposables.b()) {
            requestDisposables = new if_.a_2();
        }
        return requestDisposables;
    }

    /**
     * Only LOADING shows the loading screen; any other status, such as READY or ERROR, hides it.
     */
    private void onAdStatusChanged(AdStatus status) throws Exception {
        if (AdStatus.LOADING.equals(status)) {
            showLoader();
        } else {
            hideLoader();
        }
    }

    private void onAdError(Throwable error) throws Exception {
        hideLoader();
    }

    /**
     * The cast relies on loader_wave being an animation-list drawable; the animation starts before
     * the screen is shown.
     */
    private void showLoader() {
        loadingSpinner.setBackgroundResource(R.drawable.loader_wave);
        AnimationDrawable loaderAnimation = (AnimationDrawable) loadingSpinner.getBackground();
        loaderAnimation.start();
        loadingScreen.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        loadingScreen.setVisibility(View.GONE);
    }

    /**
     * Returns early for a null ad, an unbound container or a container that already has a child,
     * so each view shows only the first ad it receives.
     */
    private void showNativeAd(NativeAdWrapper nativeAdWrapper) {
        if (nativeAdWrapper == null) {
            return;
        }

        if (nativeAdContainer == null) {
            return;
        }

        if (nativeAdContainer.getChildCount() > 0) {
            return;
        }

        View nativeAdLayout = adLoader.createAdView(nativeAdWrapper.adMobAd, R.layout.admob_native_content_icon_head_cta);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(nativeAdLayout);
    }

}

/*
 * Shows the keyboard theme home screen: an icon taken from the theme config, buttons that open
 * other screens, and a native ad slot. onCreate gets view models scoped to the activity and starts
 * loading the config. onResume subscribes to the config and onPause drops that subscription.
 * onStart requests a native ad, and onStop clears that subscription and the impression timer. A
 * loaded config drives loadIcon, which tries the remote icon with Picasso and falls back to the
 * bundled launcher icon. A displayed ad starts a countdown that, when it finishes, may mark the
 * carousel ad as consumed.
 */
package app.zalnovex;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.ad.AdManager;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ThemeConfig;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.ui.activity.MainActivityViewModel;
import com.privolor.ui.fragment.BaseFragment;
import com.privolor.ui.fragment.IVisible;

import ads.nativead.AdItem;
import ads.nativead.AdConfigHelper;
import ads.nativead.AdmobNativeLoader;
import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdBuffer;
import ads.nativead.NativeAdItem;

import app.navigation.NavigationEvent;
import app.navigation.Navigator;
import app.util.GlobalEventBus;
import app.util.StringUtils;

import gate.AdGate;

import device.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Main keyboard theme screen
 */
public class ZalnoVexFragment extends BaseFragment implements IVisible {

    private static final String TAG = "ZalnoVexFragment";

    private FirebaseAnalytics analytics;

    private ImageView homeIcon;
    private ImageView homeIconNew;
    private ViewGroup nativeAdContainer;
    private ConstraintLayout homeParent;

    private CountDownTimer countdownTimer;

    private ThemeConfigViewModel configViewModel;
    private MainActivityViewModel viewModel;

    /**
     * Set by the first non-empty ad result and never reset in this class. From then on, later
     * onStart calls skip the source analytics and never choose the backup loader.
     */
    private boolean nativeAdShown;

    /**
     * Holds the ad subscription made in onStart and is cleared in onStop.
     */
    private CompositeDisposable stopSubscriptions = new CompositeDisposable();
    /**
     * Holds the config subscription made in onResume and is cleared in onPause.
     */
    private CompositeDisposable resumeSubscriptions = new CompositeDisposable();

    private View.OnClickListener applyKeyboardClickListener = this::openDetailTheme;
    private View.OnClickListener liveWallpaperClickListener = ZalnoVexFragment::openHomeWallpapers;
    /**
     * The call-screen listener does nothing, and its button is hidden in onViewCreated.
     */
    private View.OnClickListener callScreenClickListener = ZalnoVexFragment::noOp;
    private View.OnClickListener premiumClickListener = this::showWallpaperDetail;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(requireContext());

        // Both view models come from the activity's ViewModelProvider, so they outlive this
        // fragment and are shared with anything else that asks the same activity for them.
        viewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        configViewModel = new ViewModelProvider(requireActivity()).get(ThemeConfigViewModel.class);

        // Loading starts here, but results only reach this fragment once onResume subscribes to
        // observeConfig.
        configViewModel.loadConfig();

        AdGate.setEnabled(requireContext(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the fragment held by the ZalnoVex screen entry, so it no longer refers to this
        // destroyed instance.
        Screen.ZalnoVex.setFragment(null);
    }

    @Override
    public void onPause() {
        resumeSubscriptions.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results are delivered on the main thread because both callbacks change views.
        resumeSubscriptions.add(
                configViewModel.observeConfig()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onConfigLoaded, this::onConfigError)
        );
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Runs on every start, so each return to the screen asks for an ad again.
        loadNativeAd();
    }

    @Override
    public void onStop() {
        stopSubscriptions.clear();
        // Cancelling stops a pending countdown, so onAdConsumed cannot fire after the screen has
        // stopped.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        homeIcon = view.findViewById(R.id.home_icon);
        homeIconNew = view.findViewById(R.id.home_icon_new);
        nativeAdContainer = view.findViewById(R.id.home_native_ad);
        homeParent = view.findViewById(R.id.home_parent);

        View closeButton = view.findViewById(R.id.home_btn_close);
        View applyKbButton = view.findViewById(R.id.home_apply_kb_btn);
        TextView applyLwButton = view.findViewById(R.id.home_apply_lw_btn);
        View callScreenButton = view.findViewById(R.id.home_callscreen_btn);
        View premiumAppButton = view.findViewById(R.id.home_premiumapp_btn);

        // Closing posts an empty marker event on the global bus; the fragment does not remove
        // itself here.
        closeButton.setOnClickListener(v -> GlobalEventBus.getBus().post(new FragmentStackManager.EmptyMarker()));
        applyKbButton.setOnClickListener(applyKeyboardClickListener);
        applyLwButton.setOnClickListener(liveWallpaperClickListener);
        callScreenButton.setOnClickListener(callScreenClickListener);
        premiumAppButton.setOnClickListener(premiumClickListener);

        callScreenButton.setVisibility(View.GONE);

        // Start with an empty icon until the config has been read
        if (savedInstanceState == null) {
            homeIcon.setImageDrawable(null);
        }
    }

    @Override
    public void onVisible() {
        Log.d(TAG, "onVisible");
    }

    /**
     * Fallback icon, used when the config has no icon URL, the config stream fails or Picasso
     * fails. It returns early when the fragment is detached.
     */
    private void showDefaultIcon() {
        if (getContext() == null) {
            return;
        }

        homeIcon.setImageResource(R.drawable.ic_launcher);

        // Integer.MAX_VALUE lifts any width cap, so the bundled icon can size freely.
        int max = Integer.MAX_VALUE;
        homeIcon.setMaxWidth(max);

        homeIcon.setVisibility(View.VISIBLE);
        homeIconNew.setVisibility(View.GONE);
    }

    /**
     * Replaces any running timer with one that lasts the configured impression time; onTick does
     * nothing. For example, with 3000 ms and a minimum of 2 screen changes, sequence 1 consumes
     * nothing after 3 s, while sequence 2 calls onAdConsumed.
     */
    private void startCountdown(int sequence) {
        long impressionTime = AdConfigHelper.getImpressionTimeOnScreenMillis();

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new CountDownTimer(impressionTime, 100) {
            @Override
            public void onFinish() {
                if (sequence >= AdConfigHelper.getMinNumberOfScreenChanges()) {
                    viewModel.getCarouselAd().onAdConsumed();
                }
            }

            @Override
            public void onTick(long l) {
            }
        };
        countdownTimer.start();
    }

    private void onNativeAdResult(AdItem ad) {
        Log.d(TAG, "displayNative");
        // An empty result leaves nativeAdShown false, so the next onStart still logs the source
        // and may use the backup ad.
        if (ad.isEmpty()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }
        nativeAdShown = true;
        if (ad.isNative()) {
            // Only NativeAdItem results are rendered here.
            displayNativeAd(((NativeAdItem) ad).nativeAd);
        }
    }

    private void displayNativeAd(NativeAd ad) {
        // Builds the ad view from the admob_native_home layout and replaces whatever the container
        // held before.
        View adView = new AdmobNativePresenter(getContext()).createAdView(ad, R.layout.admob_native_home);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        // Takes the next sequence number from the carousel buffer, which decides whether the
        // countdown consumes the ad.
        startCountdown(viewModel.getCarouselAd().nextSequence());
    }

    /**
     * A BitmapDrawable counts as loaded only if it holds a bitmap; any other non-null drawable
     * counts as loaded; null counts as not loaded.
     */
    private boolean isImageLoaded(ImageView image) {
        Drawable drawable = image.getDrawable();
        boolean hasDrawable = drawable != null;
        if (hasDrawable && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap() != null;
        }
        return hasDrawable;
    }

    private static void logNativeAdError(Throwable throwable) throws Exception {
        Log.e(TAG, "getHomeNativeAdResult", throwable);
    }

    private void openDetailTheme(View v) {
        // ConfigArgsBundler fills the detail screen's arguments with the config-response data
        // source.
        Navigator.postNavigationEvent(
                new NavigationEvent(
                        Screen.DetailTheme,
                        new ConfigArgsBundler(this)
                )
        );
    }

    private static void openHomeWallpapers(View v) {
        Navigator.postScreen(Screen.HomeWallpapers);
    }

    private static void noOp(View v) {
    }

    private void showWallpaperDetail(View v) {
        PremiumAppFragment fragment = new PremiumAppFragment();
        // The premium screen is shown through the child fragment manager under a fixed tag.
        fragment.show(getChildFragmentManager(), "WallpaperDetailFragV2");
    }

    private void onConfigLoaded(ThemeConfig config) throws Exception {
        Log.d(TAG, "readWaveConfig");
        loadIcon(config);
    }

    private void onConfigError(Throwable t) throws Exception {
        Log.e(TAG, "readWaveConfig", t);
        showDefaultIcon();
    }

    private void loadIcon(ThemeConfig themeConfig) {
        if (homeIcon == null) {
            return;
        }

        // The icon is set at most once per view, so later config emissions are ignored once either
        // view holds an image.
        if (isImageLoaded(homeIcon) || isImageLoaded(homeIconNew)) {
            return;
        }

        // Both views stay hidden until Picasso reports back or the fallback runs.
        homeIcon.setVisibility(View.GONE);
        homeIconNew.setVisibility(View.GONE);

        if (themeConfig != null && !StringUtils.isEmpty(themeConfig.defaultIconHome)) {
            // The context check comes before starting an asynchronous Picasso load whose callback
            // touches the views.
            if (getContext() == null) {
                return;
            }

            // The remote icon loads into homeIconNew. On success, homeIconNew is the only visible
            // icon; on error, the bundled icon is shown in homeIcon.
            Picasso.get()
                    .load(themeConfig.defaultIconHome)
                    .into(homeIconNew, new Callback() {
                        @Override
                        public void onSuccess() {
                            homeIcon.setVisibility(View.GONE);
                            homeIconNew.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            showDefaultIcon();
                        }
                    });
        } else {
            Log.w(TAG, "loadIcon - Missing config. Skip icon loading");
            showDefaultIcon();
        }
    }

    private void loadNativeAd() {
        // When ads are blocked for this context, nothing is logged or subscribed.
        if (AdManager.getInstance().isAdBlocked(getContext())) {
            return;
        }
        NativeAdBuffer nativeAdBuffer = viewModel.getCarouselAd();
        AdmobNativeLoader backupAd = viewModel.getBackupNativeAd();

        boolean firstsUser = DeviceUtils.isFirstUser(getContext());
        // The backup loader is chosen only if the buffer reports isReadyEmpty, the backup has a
        // fresh ad and no ad has been shown yet. Every other case uses the buffer.
        boolean adReady = nativeAdBuffer.isReadyEmpty() && backupAd.hasFreshAd() && !nativeAdShown;

        // Logs where the ad is expected to come from, checking the buffer before the backup. For
        // example, when isFirstUser is true, the buffer has no ads and the backup is fresh, the
        // event is firsts_home_display_native_from_backup.
        if (!nativeAdShown) {
            if (nativeAdBuffer.hasAds()) {
                analytics.logEvent(firstsUser ? "firsts_home_display_native_from_buffer" : "others_home_display_native_from_buffer", new Bundle());
            } else if (backupAd.hasFreshAd()) {
                analytics.logEvent(firstsUser ? "firsts_home_display_native_from_backup" : "others_home_display_native_from_backup", new Bundle());
            } else {
                analytics.logEvent(firstsUser ? "firsts_home_display_ad_error_none_avail" : "others_home_display_ad_error_none_avail", new Bundle());
            }
        }

        // Display native ad
        Observable<? extends AdItem> nativeAdObserver;
        if (adReady) {
            nativeAdObserver = backupAd.observeAds();
        } else {
            // Any case that does not use the backup, including no ad being available at all,
            // subscribes to getNativeAd(true).
            nativeAdObserver = nativeAdBuffer.getNativeAd(true);
        }

        // The subscription is disposed in onStop, and errors are only logged, so a failed load
        // leaves the container as it was.
        stopSubscriptions.add(
                nativeAdObserver.subscribe(this::onNativeAdResult, ZalnoVexFragment::logNativeAdError)
        );
    }
}

package com.privolor.ui.activity;

import ads.nativead.AdCallback2;
import ads.nativead.AdConfig;
import ads.nativead.AdConfigHelper;
import ads.nativead.AdmobInterstitialLoader;
import ads.nativead.AdmobNativeLoader;
import ads.nativead.AppOpenAdManager;
import ads.nativead.NativeAdBuffer;
import ads.nativead.NativeAdItem;
import ads.nativead.NativeFullscreenAd;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ChangedPackages;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.schedulers.Schedulers;

import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.billing.BillingHelper;
import com.privolor.data.AppAttrib;
import com.privolor.gdpr.ConsentManager;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.helper.Phase;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.statistics.UserActivity;

import config.AppConfig;
import config.PermissionHelper;
import config.ServerUrl;

import device.DeviceUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import gate.AdGate;

import init.AppInitializer;

import io.reactivex.subjects.ReplaySubject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.logging.CrashLogger;

import app.purchase.PurchaseSettings;

import app.content.CachedThemeRepository;
import app.content.LocalThemeRepository;
import app.content.RemoteThemeRepository;

import state.ComponentSet;

import com.android.billingclient.api.Purchase;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import app.settings.ThemeManager;
import app.settings.ThemeManager2;

import trial.popup.TrialStartStore;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.util.GlobalEventBus;
import app.util.StringUtils;

import app.wallpaper3.WallpaperApi;
import app.wallpaper3.WallpaperPreferences;

public class MainActivityViewModel extends AndroidViewModel {

    private static final String TAG = "MainActivityViewModel";
    private final BehaviorSubject<Boolean> adFreeSubject = BehaviorSubject.createDefault(false);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BillingHelper billingHelper;
    private final CachedThemeRepository themesRepository;
    private ConsentManager gdprHelper;
    private AdmobNativeLoader backupNativeAd;
    private NativeAdBuffer carouselAd;
    private boolean waitingForStartupAds = true;
    /**
     * Stamped when `observeStartupFlow` is subscribed; zero means no subscription has happened
     * yet, and `logWaitForAdsDuration` then reports nothing.
     */
    private long adsWaitStartMillis;
    /**
     * Set by `recordLoadStart`. While it is zero, the startup loaders use the full remote-config
     * timeout instead of subtracting the elapsed time, and `delayForMinLoadingTime` measures from
     * the epoch, so its delay clamps to 0.
     */
    private long loadStartMillis;
    /**
     * The fullscreen native ad reports through this listener. An error marks the startup
     * fullscreen as skipped and a close marks it shown; both are finished states, so
     * `isFullscreenHandled` then stops further startup ad attempts.
     */
    private final AdCallback2 adListener = new AdCallback2() {
        @Override
        public void onError() {
            onFullscreenSkipped();
        }

        @Override
        public void onAdClosed() {
            onFullscreenShown();
        }

        @Override
        public void onAdLoaded() {
        }
    };

    private final BroadcastReceiver packageReceiver;
    /**
     * Sequence number passed to `getChangedPackages`. Starting at 0 requests every change recorded
     * since boot, and each scan that gets past the early returns stores the newest sequence, so
     * the next scan sees only later changes.
     */
    private int changedPackagesSequence = 0;
    /**
     * Placeholder sentinels stand in for the three startup ad loaders until the matching init
     * method builds a real one. The code tests `isPlaceholder()`, or identity with
     * `AppOpenAdManager.INSTANCE`, as well as null.
     */
    private NativeFullscreenAd fullscreenNativeAd = NativeFullscreenAd.PLACEHOLDER;
    private AdmobInterstitialLoader interstitialAd = AdmobInterstitialLoader.PLACEHOLDER;
    private AppOpenAdManager appOpenAd = AppOpenAdManager.INSTANCE;
    private List<ProductDetails> skuDetails;
    private List<Purchase> purchases;
    private BehaviorSubject<Boolean> pendingAdsSubject = BehaviorSubject.create();
    /**
     * Has no value until `markAdFree` runs, so `buildAdFreePhase` reports Loading until then and
     * `observeAdFree` subscribers receive nothing before it.
     */
    private final BehaviorSubject<Boolean> adFreeStateSubject = BehaviorSubject.create();
    /**
     * Starts at false so `isRemoveAdsPurchased` always has a value to unbox.
     */
    private final BehaviorSubject<Boolean> removeAdsSubject = BehaviorSubject.createDefault(false);
    /**
     * Stays NONE until a startup fullscreen ad is shown or skipped. After that, the init methods
     * and the startup phase builders return early.
     */
    private final BehaviorSubject<FullscreenNativeState> fullscreenStateSubject = BehaviorSubject.createDefault(FullscreenNativeState.NONE);
    /**
     * Starts at PENDING and mirrors the consent manager's status once `initialize` subscribes;
     * `buildConsentPhase` reads its current value.
     */
    private final BehaviorSubject<GDPRHelper.GdprStatus> gdprStatusSubject = BehaviorSubject.createDefault(GDPRHelper.GdprStatus.PENDING);
    /**
     * The replay subject hands every past theme change to late subscribers. Serializing it lets
     * `onThemeChanged` be called from any thread without overlapping emissions.
     */
    private final Subject<ComponentSet> themeChangeSubject = ReplaySubject.<ComponentSet>create().toSerialized();
    /**
     * Both permission phases are deferred in the constructor, so each subscription rechecks the
     * permission at that moment instead of using the value from when the view model was built.
     */
    final Observable<Phase> drawOverAppsPhase;
    final Observable<Phase> contactsPhase;

    public MainActivityViewModel(Application application) {
        super(application);
        themesRepository = new CachedThemeRepository(new RemoteThemeRepository(), new LocalThemeRepository(application));
        gdprHelper = new ConsentManager();
        drawOverAppsPhase = Observable.defer(this::buildDrawOverAppsPhase);
        contactsPhase = Observable.defer(this::buildContactsPhase);

        // Handles package broadcasts only after `registerPackageReceiver` has registered it, which
        // happens on API 26 and above.
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Package broadcasts carry a "package:<name>" URI, and the name is whatever
                // follows the last colon. Only names containing "com.privolor" trigger a scan.
                String path = intent.getData().toString();
                String packagename = path.substring(path.lastIndexOf(":") + 1);
                if (packagename.contains("com.privolor")) {
                    checkChangedPackages();
                }
            }
        };
    }

    /**
     * Must run before anything that uses `billingHelper` (for example `observePurchases`), since
     * that field is null until here. A second call creates another helper and adds a second set of
     * subscriptions.
     */
    public void initialize(Activity activity) {
        billingHelper = createBillingHelper(activity);
        AppInitializer.initialize(getApplication());
        gdprHelper.startConsentFlow(activity);

        // One remote-config timeout bounds the whole ad-then-billing chain below; the startup
        // loaders read the same key.
        long timeoutMillis = FirebaseRemoteConfig.getInstance().getLong("startup_max_timeout");
        // Waits until the ad manager reports a loaded native ad, then takes the first billing
        // result carrying product details and stores them. If a step errors or the timeout
        // elapses, `completeOnError` turns that into completion, so `markAdFree` runs whether the
        // chain succeeds, fails or times out.
        disposables.add(AdManager.getInstance().nativeAdReadyStream()
                .doOnNext(MainActivityViewModel::logAdsLoaded)
                .takeUntil(MainActivityViewModel::isLoaded)
                .ignoreElements()
                .andThen(observePurchases()
                        .filter(BillingHelper.BillingResult::hasSkuDetails)
                        .firstElement()
                        .flatMap(this::storePurchaseDetails)
                        .ignoreElement())
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(MainActivityViewModel::completeOnError)
                .subscribe(this::markAdFree)
        );

        // Purchase results are handled on the main thread, because `processPurchases` may start an
        // activity and writes the fields that `findSkuDetails` and `consumeRemoveAdsPurchase`
        // read.
        disposables.add(observePurchases()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBillingUpdate, MainActivityViewModel::logBillingError)
        );
        disposables.add(gdprHelper.getStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gdprStatusSubject::onNext));

        // Fetches the wallpaper CDN config on the io scheduler and stores its host on the main
        // thread; a failure is only logged.
        disposables.add(WallpaperApi
                .createService(getApplication(), WallpaperApi.WallpaperService2.class, ServerUrl.getApiUrl())
                .fetchConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSyncResponse, MainActivityViewModel::logConfigError));
    }

    private BillingHelper createBillingHelper(Activity activity) {
        BillingHelper helper = new BillingHelper();
        helper.initWithActivity(activity);
        return helper;
    }

    public Observable<Boolean> observeAdFree() {
        return adFreeStateSubject;
    }

    public Observable<GDPRHelper.GdprStatus> observeGdprStatus() {
        return gdprStatusSubject;
    }

    /**
     * Delegates to the billing helper, so calling it before `initialize` throws on the null field.
     */
    public Observable<BillingHelper.BillingResult> observePurchases() {
        return billingHelper.getResults();
    }

    /**
     * The first call creates and starts loading the carousel buffer as a side effect.
     */
    public Observable<NativeAdItem> observeNativeCarousel(boolean randomized) {
        return getCarouselAd().getNativeAd(randomized);
    }

    public Observable<GDPRHelper.GdprStatus> observeGdprConsent() {
        return gdprHelper.getStatus();
    }

    public Single<List<AppAttrib>> observeRecentApps() {
        return themesRepository.getRecentApps();
    }

    public Single<List<AppAttrib>> observeFeaturedApps() {
        return themesRepository.getFeaturedApps();
    }

    public Single<List<AppAttrib>> observeAllApps() {
        return themesRepository.getAllApps();
    }

    /**
     * The defer rebuilds the flow for each subscription, so remote config and fullscreen state are
     * read at that time. The hooks stamp the start time and log how long the wait took.
     */
    Observable<Phase> observeStartupFlow() {
        return Observable.defer(this::buildStartupFlow)
                .doOnSubscribe(this::recordWaitStart)
                .doOnTerminate(this::logWaitForAdsDuration);
    }

    private void recordWaitStart(Disposable d) throws Exception {
        adsWaitStartMillis = System.currentTimeMillis();
    }

    // Reports how long the startup waited for ads, once per view model
    private void logWaitForAdsDuration() {
        // Reports at most once per view model (`waitingForStartupAds` is cleared afterwards) and
        // only if the flow was actually subscribed.
        if (adsWaitStartMillis > 0 && waitingForStartupAds) {
            long waitMillis = System.currentTimeMillis() - adsWaitStartMillis;
            // A wait within the remote-config limit is logged in whole seconds and anything longer
            // as a timeout. For example, 3700 ms becomes 3.7 and truncates to 3 seconds.
            if (waitMillis <= FirebaseRemoteConfig.getInstance().getLong("startup_max_timeout")) {
                int seconds = (int) (waitMillis / 1000.0F);
                Bundle params = new Bundle();
                params.putInt("value", seconds);
                FirebaseAnalytics.getInstance(getApplication()).logEvent("wait_ads_success_time_seconds", params);
                Log.i(TAG, "Profiler (startup) > WaitForAds duration: " + seconds + " s");
            } else {
                FirebaseAnalytics.getInstance(getApplication()).logEvent("wait_ads_timeout", new Bundle());
                Log.i(TAG, "Profiler (startup) > WaitForAds TIMEOUT (" + waitMillis + " ms)");
            }
            waitingForStartupAds = false;
        }
    }

    /**
     * Call this before subscribing to the startup observables so their timeouts count down from
     * this moment instead of restarting at full length.
     */
    void recordLoadStart() {
        loadStartMillis = System.currentTimeMillis();
    }

    Observable<Phase> observeStartupAdPhase(Activity activity) {
        return Observable.defer(() -> buildStartupAdPhase(activity));
    }

    public Observable<Phase> observeAdFreePhase() {
        return Observable.defer(this::buildAdFreePhase);
    }

    public Observable<Phase> observeConsentPhase() {
        return Observable.defer(this::buildConsentPhase);
    }

    void onFullscreenSkipped() {
        fullscreenStateSubject.onNext(FullscreenNativeState.SKIPPED);
    }

    AppOpenAdManager getAppOpenAd() {
        return appOpenAd;
    }

    NativeFullscreenAd getFullscreenNativeAd() {
        return fullscreenNativeAd;
    }

    AdmobInterstitialLoader getInterstitialAd() {
        return interstitialAd;
    }

    Observable<FullscreenNativeState> observeFullscreenState() {
        return fullscreenStateSubject;
    }

    /**
     * Ads are allowed only when the gate reports them both enabled and supported for this app.
     */
    public boolean isAdsAllowed() {
        Application app = getApplication();
        return AdGate.isEnabled(app)
                && AdGate.isSupported(app);
    }

    void registerPackageReceiver(Context context) {
        // Registration and unregistration are limited to API 26 and above, matching
        // `checkChangedPackages`, which needs `getChangedPackages` from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    void unregisterPackageReceiver(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // `unregisterReceiver` throws when the receiver was never registered, so the call is
        // wrapped and the failure only logged.
        try {
            context.unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterApkReceiverOreo", e);
        }
    }

    /**
     * Reads the user id off the main thread, then checks it against the remote dev-team list on
     * the main thread.
     */
    public void identifyDevTeamUser() {
        disposables.add(Observable
                .fromCallable(AdGate::getUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivityViewModel::setUserIdIfDevTeam, MainActivityViewModel::printError)
        );
    }

    public void requestConsent(Activity activity) {
        gdprHelper.showConsentForm(activity);
    }

    public void setGdprConsent(boolean consent) {
        GDPRHelper.setConsentGiven(getApplication(), consent);
    }

    public void onPolicyAccepted() {
        GDPRHelper.setPolicyAccepted(getApplication(), true);
    }

    /**
     * Built and loaded on first request only. The consent and CCPA flags are read at that point
     * and are not refreshed if they later change.
     */
    public AdmobNativeLoader getBackupNativeAd() {
        if (backupNativeAd == null) {
            Application app = getApplication();
            backupNativeAd = new AdmobNativeLoader(app,
                    getString(R.string.admob_native_home_backup),
                    "admob_backup_native_home",
                    1,
                    GDPRHelper.isConsentGiven(app),
                    GDPRHelper.isCcpaUser(app),
                    null,
                    new ArrayList<>());
            backupNativeAd.loadAd();
        }
        return backupNativeAd;
    }

    /**
     * Linear search over the last product details received from billing. It returns null before
     * any details arrive or when no product id matches.
     */
    public ProductDetails findSkuDetails(String sku) {
        if (skuDetails != null && !skuDetails.isEmpty()) {
            for (ProductDetails detail : skuDetails) {
                if (detail.getProductId().equals(sku)) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Built once from the remote waterfall placement groups and loaded immediately.
     * `loadWaterfallNative` also reaches it through this getter, so the startup wait can create
     * it.
     */
    public NativeAdBuffer getCarouselAd() {
        if (carouselAd == null) {
            Application app = getApplication();
            List<List<String>> groups = AdConfigHelper.getNativeMultipleWaterfallPlacements();
            carouselAd = NativeAdBuffer.builder(app)
                    .setGroups(groups)
                    .setCacheKey("admob_native_carousel")
                    .setAdCount(1)
                    .setPreload(GDPRHelper.isConsentGiven(app))
                    .setKeepAlive(GDPRHelper.isCcpaUser(app))
                    .setStrategy(AdConfig.builder().setName("detail").build())
                    .build();
            carouselAd.loadAd();
        }
        return carouselAd;
    }

    /**
     * Returns early when the device skips ads, when ads should not be shown, or when a startup
     * fullscreen has already been shown or skipped. Otherwise it replaces the sentinel with a real
     * manager once and starts a load only if nothing is loaded, so repeated calls do not reload.
     */
    void initAppOpenAd() {
        Application app = getApplication();
        if (DeviceUtils.shouldSkipAds(app)) {
            return;
        }
        if (!AdManager.shouldShowAds(app)) {
            return;
        }
        if (isFullscreenHandled()) {
            return;
        }
        if (appOpenAd == null || appOpenAd == AppOpenAdManager.INSTANCE) {
            appOpenAd = new AppOpenAdManager(getString(R.string.admob_app_open_ad),
                    GDPRHelper.isConsentGiven(app),
                    GDPRHelper.isCcpaUser(app));

        }
        if (!appOpenAd.isLoaded()) {
            appOpenAd.load(app);
        }

    }

    /**
     * Follows the same gates as `initAppOpenAd`. A newly created ad gets `adListener`, which is
     * how its close or error reaches `fullscreenStateSubject`.
     */
    void initFullscreenNativeAd() {
        Application app = getApplication();
        if (DeviceUtils.shouldSkipAds(app)) {
            return;
        }
        if (!AdManager.shouldShowAds(app)) {
            return;
        }
        if (isFullscreenHandled()) {
            return;
        }
        if (fullscreenNativeAd == null || fullscreenNativeAd.isPlaceholder()) {
            fullscreenNativeAd = new NativeFullscreenAd(app,
                    getString(R.string.admob_native_fullscreen_startup),
                    false);
            fullscreenNativeAd.setListener(adListener);
        }
        if (!fullscreenNativeAd.isLoaded()) {
            fullscreenNativeAd.load();
        }

    }

    private void onFullscreenShown() {
        fullscreenStateSubject.onNext(FullscreenNativeState.SHOWN);
    }

    /**
     * True once the state is SHOWN or SKIPPED; NONE means the startup fullscreen is still
     * undecided.
     */
    boolean isFullscreenHandled() {
        return fullscreenStateSubject.hasValue() && fullscreenStateSubject.getValue().isFinished();
    }

    /**
     * Uses the same gates and lazy creation as the other startup loaders; a load starts only when
     * no ad is ready.
     */
    void initInterstitialAd() {

        Application app = getApplication();
        if (DeviceUtils.shouldSkipAds(app)) {
            return;
        }
        if (!AdManager.shouldShowAds(app)) {
            return;
        }
        if (isFullscreenHandled()) {
            return;
        }
        if (interstitialAd == null || interstitialAd.isPlaceholder()) {
            interstitialAd = new AdmobInterstitialLoader(app,
                    getString(R.string.admob_interstitial_startup_new),
                    GDPRHelper.isConsentGiven(app),
                    GDPRHelper.isCcpaUser(app),
                    false);
        }
        if (!interstitialAd.isReady()) {
            Log.i(TAG, "startup > load Startup Interstitial");
            interstitialAd.loadAd();
        }
    }

    /**
     * Does nothing until `initialize` has created the billing helper; the product id comes from
     * purchase settings.
     */
    public void onRemoveAdsClicked() {
        if (billingHelper == null) {
            Log.w(TAG, "onRemoveAdsClicked - Billing not ready. Skipping.");
            return;
        }
        String sku = PurchaseSettings.getRemoveAdsSku(getApplication());
        billingHelper.launchPurchaseFlow(sku, "inapp");
    }

    /**
     * Consumes each stored purchase that contains the remove-ads product or the static test
     * product. The break leaves the inner loop after the first match, so each purchase token is
     * consumed at most once.
     */
    public void consumeRemoveAdsPurchase() {
        if (billingHelper == null || purchases == null || purchases.isEmpty()) {
            Log.w(TAG, "consumeRemoveAdsItem - Billing not ready. Skipping.");
            return;
        }
        String sku = PurchaseSettings.getRemoveAdsSku(getApplication());
        for (Purchase purchase : purchases) {
            for (String productId : purchase.getSkus()) {
                if (productId.equals(sku) || productId.equals("android.test.purchased")) {
                    billingHelper.consume(purchase.getPurchaseToken());
                    break;
                }
            }
        }
    }

    public void setRemoveAdsPurchased(boolean purchased) {
        removeAdsSubject.onNext(purchased);
    }

    /**
     * Reads the new-purchase notification flag once per subscription. When it is set, the stream
     * emits a single PURCHASE_COMPLETE_REMOVE_ADS; otherwise it completes without emitting.
     */
    public Observable<MainUiState> observeMainUiState() {
        return observeAdFreeStatus()
                .filter(MainActivityViewModel::isPurchased)
                .map(MainActivityViewModel::toPurchaseCompleteState);
    }

    public boolean isRemoveAdsPurchased() {
        return removeAdsSubject.getValue();
    }

    /**
     * A null component set is dropped, so subscribers never receive null.
     */
    public void onThemeChanged(ComponentSet components) {
        if (components == null) {
            return;
        }
        themeChangeSubject.onNext(components);
    }

    /**
     * Forces a repository refresh. On success the apps are pushed into the theme managers, and on
     * failure the error is logged and counted by type.
     */
    public void refreshThemes() {
        disposables.add(themesRepository.refresh(true)
                .subscribe(MainActivityViewModel::onAppsLoaded,
                        this::onThemesRefreshError));
    }

    /**
     * Scans packages changed since the stored sequence, keeps the names containing "com.privolor",
     * logs installs of known companion apps, and works out which keyboard themes appeared or
     * disappeared by comparing the installed-theme lists before and after a reload.
     */
    void checkChangedPackages() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ChangedPackages changedPackages = getApplication().getPackageManager().getChangedPackages(changedPackagesSequence);
        // A null result means nothing changed since the stored sequence, so there is nothing to
        // scan.
        if (changedPackages == null) {
            return;
        }
        List<String> packages = new ArrayList<>();
        for (String packName : changedPackages.getPackageNames()) {
            if (StringUtils.isNotEmpty(packName)) {
                if (packName.contains("com.privolor")) {
                    packages.add(packName);
                }
            }
        }
        // The early returns above leave the sequence number unchanged, so the same changes are
        // returned again on the next scan.
        if (packages.size() <= 0) {
            return;
        }
        Context context = getApplication();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        List<String> packagesRemoved = new ArrayList<>();
        List<String> packagesInstalled = new ArrayList<>();
        // The before and after snapshots around the reload let each theme package be classified as
        // added or removed.
        List<String> listThemesBefore = ThemeManager2.getInstance().getInstalledThemes();
        ThemeManager2.getInstance().reload("MainActivityViewModel");
        List<String> listThemesNow = ThemeManager2.getInstance().getInstalledThemes();
        for (String p : packages) {
            Bundle params = new Bundle();
            // The analytics parameter key is the app's own label string and its value is the
            // package name.
            params.putString(getString(context.getApplicationInfo().labelRes), p);
            if (p.contentEquals(AppConfig.KEYBOARD_PACKAGE)) {
                firebaseAnalytics.logEvent("Wave_Keyboard_Installed", params);
            } else if (p.contains(AppConfig.LIVE_WALLPAPER_PACKAGE)) {
                firebaseAnalytics.logEvent("Wave_LW_Installed", params);
            } else if (p.contains("com.privolor.jellybearcrush")) {
                firebaseAnalytics.logEvent("JellyBearCrush_Installed", params);
            } else if (p.contains(AppConfig.KEYBOARD_THEME_PACKAGE)) {
                // Diffs the two snapshots for this package. For example, a package listed before
                // the reload and missing after it is counted as removed; one listed in both is
                // neither removed nor installed.
                boolean containsBefore = listThemesBefore.contains(p);
                boolean containsNow = listThemesNow.contains(p);
                boolean removed = containsBefore && !containsNow;
                boolean installed = !containsBefore && containsNow;
                if (removed) {
                    packagesRemoved.add(p);
                }
                if (installed) {
                    packagesInstalled.add(p);
                }
            }
        }
        boolean removedAny = !packagesRemoved.isEmpty();
        boolean installedAny = !packagesInstalled.isEmpty();
        // Both bus events are posted only when at least one theme package was added or removed.
        if (removedAny || installedAny) {
            if (removedAny) {
                for (String p : packagesRemoved) {
                    refreshSelectedTheme(p);
                }
            }
            if (installedAny) {
                for (String p : packagesInstalled) {
                    Bundle params = new Bundle();
                    params.putString(getString(context.getApplicationInfo().labelRes), p);
                    firebaseAnalytics.logEvent("Keyboard_Theme_Installed", params);
                }
            }
            GlobalEventBus.getBus().post(new ApkStatusListener.ApkStatusEvent());
            GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
        }
        changedPackagesSequence = changedPackages.getSequenceNumber();
    }

    // Falls back to the default theme when the selected theme package was removed
    private void refreshSelectedTheme(String packageName) {
        Application app = getApplication();
        // When no theme preference is stored, "wave.keyboard.green" is compared instead, so
        // removing that package also resets to the default theme.
        if (packageName.equals(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("selected.theme.package", "wave.keyboard.green"))) {
            ThemeManager.getInstance(app).selectTheme(ThemeManager2.getInstance().getDefaultTheme());
        }
    }

    /**
     * Records that the trial fullscreen was seen and saves the trial start time.
     */
    public void trackUserActivity() {
        UserActivity userActivity = UserActivity.getInstance(getApplication());
        userActivity.setSeenTrialFullscreen(true);
        TrialStartStore.saveTrialStart(getApplication());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (carouselAd != null) {
            carouselAd.destroy();
        }
        // The backup loader's native ad is destroyed only if its current value is a NativeAdItem.
        if (backupNativeAd != null && backupNativeAd.getValue() instanceof NativeAdItem) {
            ((NativeAdItem) backupNativeAd.getValue()).nativeAd.destroy();
        }
        disposables.dispose();
    }

    private void markAdFree() throws Exception {
        adFreeStateSubject.onNext(true);
    }

    /**
     * Handles one result per call in priority order: purchases, then an error, then product
     * details. A result carrying purchases therefore does not update `skuDetails` here.
     */
    private void onBillingUpdate(BillingHelper.BillingResult result) throws Exception {
        if (result.hasPurchases()) {
            processPurchases(result.purchases);
        } else if (result.hasError()) {
            onBillingError(result.errorInfo);
        } else if (result.hasSkuDetails()) {
            skuDetails = result.skuDetails;
        }
    }

    /**
     * Sets the ad-free flag to whether any purchase has at least one product id; a null or empty
     * list sets it to false. The purchase event, the notification and the restart happen only on a
     * change from not ad-free to purchased, and `purchasedSku` is the last product id seen.
     */
    private void processPurchases(List<Purchase> p) {
        Log.d(TAG, "processPurchases");

        boolean userAlreadyAdFree = AdManager.getInstance().isAdFree(getApplication());
        Log.d(TAG, "processPurchases - userAlreadyAdFree " + userAlreadyAdFree);
        String purchasedSku = "";
        boolean isPurchased = false;
        if (p == null || p.isEmpty()) {
            Log.d(TAG, "processPurchases - no purchase found");
        } else {
            purchases = p;
            for (Purchase purchase : p) {
                for (String sku : purchase.getSkus()) {
                    Log.d(TAG, "processPurchases - purchase.getSku " + sku);
                    purchasedSku = sku;
                    isPurchased = true;
                }
            }
        }
        AdManager.getInstance().setAdFree(getApplication(), isPurchased);
        if (!userAlreadyAdFree && isPurchased) {
            sendPurchaseEvent(purchasedSku);
            PurchaseSettings.setNewPurchaseNotification(getApplication(), purchasedSku);
            restartMainActivity();
        }
    }

    /**
     * Starting from the application context requires NEW_TASK; CLEAR_TASK removes the existing
     * task, so the activity rebuilds with the new ad-free state.
     */
    private void restartMainActivity() {
        Intent i = new Intent(getApplication(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplication().startActivity(i);
    }

    /**
     * Logs the product id and its one-time price in micros. Nothing is logged when details for the
     * product have not arrived yet, and any exception is only logged.
     */
    private void sendPurchaseEvent(String sku) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplication());
            ProductDetails details = findSkuDetails(sku);
            if (details != null) {
                Bundle params = new Bundle();
                params.putString("sku", details.getProductId());
                params.putLong("purchase_price", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                firebaseAnalytics.logEvent("purchase", params);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendIapPurchasedFirebaseEvent", e);
        }
    }

    private void onBillingError(BillingHelper.BillingResult.ErrorInfo errorInfo) {
    }

    private void onSyncResponse(WallpaperApi.CdnConfig config) throws Exception {
        WallpaperPreferences.setUgcCdn(getApplication(), config.cdnHost);
    }

    public enum MainUiState {
        PURCHASE_COMPLETE_REMOVE_ADS
    }

    /**
     * SKIPPED and SHOWN are the finished states; NONE means no startup fullscreen decision has
     * been made yet.
     */
    enum FullscreenNativeState {
        NONE, SKIPPED, SHOWN;

        boolean isFinished() {
            return SHOWN.equals(this) || SKIPPED.equals(this);
        }
    }

    /**
     * Every failure is logged and recorded. Socket timeouts get a separate analytics event, and
     * failures of the analytics call itself are ignored.
     */
    private void onThemesRefreshError(Throwable throwable) throws Exception {
        Log.e(TAG, "refreshThemesRepository", throwable);
        CrashLogger.recordException(throwable);
        if (throwable instanceof SocketTimeoutException) {
            try {
                FirebaseAnalytics.getInstance(getApplication()).logEvent("Refresh_Themes_Timeout", null);
            } catch (Exception ignored) {

            }
        } else {
            try {
                FirebaseAnalytics.getInstance(getApplication()).logEvent("Refresh_Themes_Error", null);
            } catch (Exception ignored) {

            }
        }
    }

    private static boolean isPurchased(Boolean adFree) throws Exception {
        return adFree;
    }

    private static MainUiState toPurchaseCompleteState(Boolean purchased) throws Exception {
        return MainUiState.PURCHASE_COMPLETE_REMOVE_ADS;
    }

    /**
     * Turns the timeout or any other error into plain completion so the ad-free chain still
     * finishes.
     */
    private static CompletableSource completeOnError(Throwable t) throws Exception {
        return Completable.complete();
    }

    private Observable<Boolean> observeAdFreeStatus() {
        return Observable.defer(this::fetchAdFreeStatus);
    }

    /**
     * Evaluated inside the defer, so the stored flag is read fresh for each subscription.
     */
    private Observable<Boolean> fetchAdFreeStatus() throws Exception {
        return Observable.just(PurchaseSettings.hasNewPurchaseNotification(getApplication()));
    }

    private static void logAdsLoaded(Boolean loaded) throws Exception {
        Log.d(TAG, "adsLoaded - doOnNext " + loaded);
    }

    /**
     * Used with `takeUntil`, so the readiness stream stops after the first true.
     */
    private static boolean isLoaded(Boolean loaded) throws Exception {
        return loaded;
    }

    /**
     * Stores the first product details found during startup and emits true so the Maybe is
     * non-empty.
     */
    private Maybe<Boolean> storePurchaseDetails(BillingHelper.BillingResult result) throws Exception {
        skuDetails = result.skuDetails;
        return Maybe.just(true);
    }

    /**
     * Gives the apps to the theme manager, reloads it and updates the top-news app map.
     */
    private static void onAppsLoaded(List<AppAttrib> apps) throws Exception {
        ThemeManager2.getInstance().setApps(apps);
        ThemeManager2.getInstance().reload(TAG);
        ReadTopNewJson.GetInstance().updateAppMap(apps);
    }

    /**
     * The remote value is parsed by Gson as a JSON array of strings. Only a matching id is set as
     * the Crashlytics user id, and the loop stops at the first match.
     */
    private static void setUserIdIfDevTeam(String userId) throws Exception {
        String devTeamJson = FirebaseRemoteConfig.getInstance().getString("dev_team_user_ids");
        String[] devTeamIds = new Gson().fromJson(devTeamJson, String[].class);
        for (String devTeamId : devTeamIds) {
            if (devTeamId.toString().equals(userId)) {
                FirebaseCrashlytics.getInstance().setUserId(userId);
                break;
            }
        }
    }

    private static void logBillingError(Throwable throwable) throws Exception {
        Log.e(TAG, "", throwable);
    }

    private static void logConfigError(Throwable throwable) throws Exception {
        Log.e(TAG, "getConfig()", throwable);
    }

    private static void printError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    /**
     * Reports Done only after `markAdFree` has set the subject to true; both no value and false
     * give Loading.
     */
    private Observable<Phase> buildAdFreePhase() throws Exception {
        return Observable.just(adFreeStateSubject.getValue() != null && adFreeStateSubject.getValue() ? Phase.Done : Phase.Loading);
    }

    /**
     * Any status other than PENDING counts as decided and gives Done; PENDING leads to the
     * consent-loading phase.
     */
    private Observable<Phase> buildConsentPhase() throws Exception {
        return Observable.just(gdprStatusSubject.getValue() != null
                && gdprStatusSubject.getValue() != GDPRHelper.GdprStatus.PENDING ? Phase.Done : Phase.LoadAdsConsent);
    }

    /**
     * Asks for the overlay permission only when it is missing and the helper says it should be
     * requested; otherwise it falls back to the initial phase.
     */
    private Observable<Phase> buildDrawOverAppsPhase() throws Exception {
        Application app = getApplication();
        if (!PermissionHelper.canDrawOverApps(app) && PermissionHelper.shouldRequestDrawOverApps(app)) {
            return Observable.just(Phase.DrawOverAppsPermission);
        }
        return Phase.initialPhase;
    }

    private Observable<Phase> buildContactsPhase() throws Exception {
        Application app = getApplication();
        if (!PermissionHelper.hasPermission(app, "android.permission.READ_CONTACTS")
                && PermissionHelper.shouldRequestContacts(app)) {
            return Observable.just(Phase.ContactsPermissions);
        }
        return Phase.initialPhase;
    }

    /**
     * With the break flag on, native statuses all map to false and can never end the wait. The
     * startup ad maps READY or CLOSED to true after the minimum-loading delay, and `takeWhile`
     * ends at that first true; otherwise the wait ends when both timed streams finish. With the
     * flag off, it waits for both streams to complete. Either way it emits Done.
     */
    private Observable<Phase> buildStartupFlow() throws Exception {
        if (isFullscreenHandled()) {
            return Phase.initialPhase;
        }
        if (!AdManager.shouldShowAds(getApplication())) {
            onFullscreenSkipped();
            return Phase.initialPhase;
        }
        boolean adBreakOnStartup = FirebaseRemoteConfig.getInstance().getBoolean("startup_ad_break_on_startup_loaded");
        if (adBreakOnStartup) {
            return observeWaterfallNative()
                    .map(MainActivityViewModel::notLoaded)
                    .mergeWith(observeStartupAd()
                            .map(MainActivityViewModel::isStartupAdReady)
                            .flatMap(this::delayForMinLoadingTime))
                    .takeWhile(MainActivityViewModel::isFalse)
                    .doOnSubscribe(MainActivityViewModel::logAdsBreakSubscribe)
                    .doOnTerminate(MainActivityViewModel::logAdsBreakTerminate)
                    .ignoreElements()
                    .toSingleDefault(Phase.Done)
                    .toObservable();
        } else {
            return observeStartupAd()
                    .mergeWith(observeWaterfallNative())
                    .doOnSubscribe(MainActivityViewModel::logWaitForAds)
                    .doOnTerminate(MainActivityViewModel::logWaitForAdsCompleted)
                    .ignoreElements()
                    .toSingleDefault(Phase.Done)
                    .toObservable();
        }
    }

    /**
     * Dispatches on the remote ad type. A missing loader, an unknown type or an already finished
     * state returns the initial phase without showing anything.
     */
    private Observable<Phase> buildStartupAdPhase(Activity activity) throws Exception {
        if (isFullscreenHandled()) {
            return Phase.initialPhase;
        }
        if (!AdManager.shouldShowAds(getApplication())) {
            onFullscreenSkipped();
            return Phase.initialPhase;
        }
        String type = FirebaseRemoteConfig.getInstance().getString("confad_startup_ad_type");
        if ("AppOpenAd".equalsIgnoreCase(type)) {
            if (appOpenAd == null || appOpenAd == AppOpenAdManager.INSTANCE) {
                return Phase.initialPhase;
            }
            // Drops LOADING and CREATED and takes the first settled status. The first-item timeout
            // completes after one second and raises a timeout, which becomes ERROR; a stream that
            // ends empty also yields ERROR. The handler on the main thread then shows the ad or
            // records a skip.
            return appOpenAd.getStatusFlow()
                    .filter(MainActivityViewModel::isAdNotLoading)
                    .take(1)
                    .observeOn(Schedulers.computation())
                    .timeout(Observable.empty().delay(1, TimeUnit.SECONDS), MainActivityViewModel::neverCompleted)
                    .defaultIfEmpty(AdStatus.ERROR)
                    .onErrorResumeNext(Observable.just(AdStatus.ERROR))
                    .takeUntil(MainActivityViewModel::isAdFinished)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap((status) -> handleAppOpenAdStatus(activity, status));
        } else if ("Interstitial".equalsIgnoreCase(type)) {
            if (interstitialAd == null || interstitialAd.isPlaceholder()) {
                return Phase.initialPhase;
            }
            return interstitialAd.asFlow()
                    .filter(MainActivityViewModel::isInterstitialReady)
                    .take(1)
                    .observeOn(Schedulers.computation())
                    .timeout(Observable.empty().delay(1, TimeUnit.SECONDS), MainActivityViewModel::emptyStatusPhase)
                    .defaultIfEmpty(AdStatus.ERROR)
                    .onErrorResumeNext(Observable.just(AdStatus.ERROR))
                    .takeUntil(MainActivityViewModel::isInterstitialFinished)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap((status) -> handleInterstitialStatus(activity, status));
        } else if ("FSNative".equalsIgnoreCase(type)) {
            if (fullscreenNativeAd == null || fullscreenNativeAd.isPlaceholder()) {
                return Phase.initialPhase;
            }
            // Waits up to one second for READY. If the timer fires first, the stream completes
            // empty and `defaultIfEmpty` turns that into ERROR, which the handler records as
            // skipped.
            return fullscreenNativeAd
                    .asFlow()
                    .filter(AdStatus.READY::equals)
                    .take(1)
                    .observeOn(Schedulers.computation())
                    .takeUntil(Observable.timer(1, TimeUnit.SECONDS))
                    .observeOn(AndroidSchedulers.mainThread())
                    .defaultIfEmpty(AdStatus.ERROR)
                    .onErrorResumeNext(Observable.just(AdStatus.ERROR))
                    .flatMap(this::handleFullscreenNativeStatus);
        }
        return Phase.initialPhase;
    }

    private static boolean isAdFinished(AdStatus s) throws
            Exception {
        return AdStatus.CLOSED.equals(s)
                || AdStatus.ERROR.equals(s);
    }

    private static Observable<Object> neverCompleted(AdStatus s) throws
            Exception {
        return Observable.never();
    }

    private static boolean isAdNotLoading(AdStatus s) throws
            Exception {
        return !AdStatus.LOADING.equals(s)
                && !AdStatus.CREATED.equals(s);
    }

    private static boolean isInterstitialFinished(AdStatus s) throws
            Exception {
        return AdStatus.CLOSED.equals(s) || AdStatus.ERROR.equals(s);
    }

    private static Observable<Object> emptyStatusPhase(AdStatus s) throws
            Exception {
        return Observable.never();
    }

    private static boolean isInterstitialReady(AdStatus s) throws
            Exception {
        return !AdStatus.LOADING.equals(s) && !AdStatus.CREATED.equals(s);
    }

    /**
     * READY marks the fullscreen as shown before calling show, so re-entrant checks already see it
     * as handled. CLOSED also counts as shown, while ERROR and any other status count as skipped.
     */
    private Observable<Phase> handleAppOpenAdStatus(Activity activity, AdStatus status) throws
            Exception {
        Observable<Phase> result;
        if (AdStatus.ERROR.equals(status)) {
            result = Phase.initialPhase;
            onFullscreenSkipped();
        } else if (AdStatus.READY.equals(status)) {
            result = Observable.just(Phase.StartupFullscreenNative);
            onFullscreenShown();
            appOpenAd.show(activity);
        } else if (AdStatus.CLOSED.equals(status)) {
            result = Phase.initialPhase;
            onFullscreenShown();
        } else {
            result = Phase.initialPhase;
            onFullscreenSkipped();
        }
        return result;
    }

    private Observable<Phase> handleInterstitialStatus(Activity activity, AdStatus status) throws
            Exception {
        Observable<Phase> result;
        if (AdStatus.ERROR.equals(status)) {
            result = Phase.initialPhase;
            onFullscreenSkipped();
        } else if (AdStatus.READY.equals(status)) {
            result = Observable.just(Phase.StartupFullscreenNative);
            onFullscreenShown();
            interstitialAd.show(activity);
        } else if (AdStatus.CLOSED.equals(status)) {
            result = Phase.initialPhase;
            onFullscreenShown();
        } else {
            result = Phase.initialPhase;
            onFullscreenSkipped();
        }
        return result;
    }

    /**
     * Only READY shows the ad; every other status records a skip. The close or error of the shown
     * ad later reaches the state through `adListener`.
     */
    private Observable<Phase> handleFullscreenNativeStatus(AdStatus status) throws
            Exception {
        Observable<Phase> result;
        if (AdStatus.READY.equals(status)) {
            result = Observable.just(Phase.StartupFullscreenNative);
            fullscreenNativeAd.show();
        } else {
            result = Phase.initialPhase;
            onFullscreenSkipped();
        }
        return result;
    }

    /**
     * The settled statuses at which the carousel wait stops.
     */
    private static boolean isReadyOrError(AdStatus s) throws
            Exception {
        return AdStatus.READY.equals(s) || AdStatus.ERROR.equals(s);
    }

    /**
     * The statuses that end the startup ad wait: ready to show, already closed or failed.
     */
    private static boolean isAdReady(AdStatus s) throws
            Exception {
        return AdStatus.CLOSED.equals(s) || AdStatus.ERROR.equals(s) || AdStatus.READY.equals(s);
    }

    private Observable<AdStatus> observeStartupAd() {
        return Observable.defer(() -> loadStartupAd());
    }

    private Observable<AdStatus> observeWaterfallNative() {
        return Observable.defer(() -> loadWaterfallNative());
    }

    /**
     * Shortens the remote timeout by the time already spent since `recordLoadStart`. For example,
     * 5000 ms with 1200 ms elapsed leaves 3800 ms; if 6000 ms have passed, a floor of 500 ms is
     * used. A timeout or error ends the stream with ERROR.
     */
    private Observable<AdStatus> loadWaterfallNative() throws Exception {
        long remainingTimeout = FirebaseRemoteConfig.getInstance().getLong("startup_max_timeout");
        if (loadStartMillis > 0) {
            long elapsedMillis = System.currentTimeMillis() - loadStartMillis;
            if (elapsedMillis < remainingTimeout) {
                remainingTimeout -= elapsedMillis;
            } else {
                remainingTimeout = 500;
            }
        }
        Log.i(TAG, "startup > load Waterfall Native > remaining timeout " + remainingTimeout);
        return getCarouselAd()
                .getStatusStream()
                .takeUntil(MainActivityViewModel::isReadyOrError)
                .timeout(remainingTimeout, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.just(AdStatus.ERROR))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MainActivityViewModel::logWaterfallWait)
                .doOnComplete(MainActivityViewModel::logWaterfallCompleted);
    }

    /**
     * Maps every native status to false, so the native stream can never satisfy the break
     * condition in `buildStartupFlow`.
     */
    private static Boolean notLoaded(AdStatus s) throws Exception {
        return false;
    }

    /**
     * Delays a ready startup ad so loading lasts at least the remote minimum. For example, a
     * minimum of 3000 ms with 1200 ms elapsed adds 1800 ms; if 3500 ms have passed, `max` clamps
     * the delay to 0. A value of false passes through without delay.
     */
    private Observable<Boolean> delayForMinLoadingTime(Boolean startupAdReady) throws Exception {
        long minLoadingTime = 0;
        if (startupAdReady) {
            minLoadingTime = FirebaseRemoteConfig.getInstance().getLong("startup_min_loading_time");
            minLoadingTime = Math.max(0, minLoadingTime - (System.currentTimeMillis() - loadStartMillis));
            Log.i(TAG, "startup > Startup Ad Loaded > add " + minLoadingTime + " (milliseconds) delay to meet minimum loading time");
        }
        return Observable.just(startupAdReady)
                .delay(minLoadingTime, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * READY and CLOSED count as loaded and trigger the break; ERROR and in-progress statuses do
     * not.
     */
    private static Boolean isStartupAdReady(AdStatus s) throws
            Exception {
        Log.i(TAG, "startup > waitForStartupAd status: " + s);
        if (s.equals(AdStatus.READY)
                || s.equals(AdStatus.CLOSED)) {
            Log.i(TAG, "startup > Startup Ad Loaded > Break wait for ads");
            return true;
        } else {
            return false;
        }
    }

    private static void logWaitForAds(Disposable d) throws
            Exception {
        Log.i(TAG, "startup > waitForAds");
    }

    private static void logWaitForAdsCompleted() throws
            Exception {
        Log.i(TAG, "startup > waitForAds > completed");
    }

    private static void logStartupAdWait(Disposable d) throws
            Exception {
        Log.i(TAG, "startup > load Startup Ad > wait");
    }

    private static void logStartupAdComplete() throws
            Exception {
        Log.i(TAG, "startup > load Startup Ad > complete");
    }

    private static void logWaterfallWait(Disposable d) throws
            Exception {
        Log.i(TAG, "startup > load Waterfall Native > wait");
    }

    private static void logWaterfallCompleted() throws
            Exception {
        Log.i(TAG, "startup > load Waterfall Native > completed");
    }

    private static void logAdsBreakSubscribe(Disposable d) throws
            Exception {
        Log.i(TAG, "startup > waitForAdsBreakOnStartupLoaded > doOnSubscribe");
    }

    private static void logAdsBreakTerminate() throws
            Exception {
        Log.i(TAG, "startup > waitForAdsBreakOnStartupLoaded > doOnTerminate");
    }

    private static boolean isFalse(Boolean b) throws
            Exception {
        return !b;
    }

    /**
     * Picks the status stream for the configured ad type. A missing loader or an unknown type
     * returns a single ERROR, so waits merged with it do not block on this stream.
     */
    private Observable<AdStatus> loadStartupAd() throws
            Exception {
        String type = FirebaseRemoteConfig.getInstance().getString("confad_startup_ad_type");
        Observable<AdStatus> adResultStream;
        long remainingTimeout = FirebaseRemoteConfig.getInstance().getLong("startup_max_timeout");
        if ("AppOpenAd".equalsIgnoreCase(type)) {
            if (appOpenAd == null || appOpenAd == AppOpenAdManager.INSTANCE) {
                return Observable.just(AdStatus.ERROR);
            }
            Log.i(TAG, "startup > load Startup Ad > type App Open Ad");
            adResultStream = appOpenAd.getStatusFlow();
        } else if ("Interstitial".equalsIgnoreCase(type)) {
            if (interstitialAd == null || interstitialAd.isPlaceholder()) {
                return Observable.just(AdStatus.ERROR);
            }
            Log.i(TAG, "startup > load Startup Ad > type Interstitial");
            adResultStream = interstitialAd.asFlow();
        } else if ("FSNative".equalsIgnoreCase(type)) {
            if (fullscreenNativeAd == null || fullscreenNativeAd.isPlaceholder()) {
                return Observable.just(AdStatus.ERROR);
            }
            Log.i(TAG, "startup > load Startup Ad > type Fullscreen Native");
            adResultStream = fullscreenNativeAd.asFlow();
        } else {
            //Don't wait for this one
            Log.i(TAG, "startup > load Startup Ad > disabled!");
            return Observable.just(AdStatus.ERROR);
        }
        // Uses the same remaining-timeout rule as `loadWaterfallNative`: the elapsed time is
        // subtracted, with a 500 ms floor once the full timeout has passed.
        if (loadStartMillis > 0) {
            long elapsedMillis = System.currentTimeMillis() - loadStartMillis;
            if (elapsedMillis < remainingTimeout) {
                remainingTimeout -= elapsedMillis;
            } else {
                remainingTimeout = 500;
            }
        }
        Log.i(TAG, "startup > load Startup Ad > remaining timeout " + remainingTimeout);
        // Ends at the first terminal status, and turns a timeout or error into ERROR, so the
        // merged startup wait always gets a last status.
        return adResultStream
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(MainActivityViewModel::isAdReady)
                .timeout(remainingTimeout, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.just(AdStatus.ERROR))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MainActivityViewModel::logStartupAdWait)
                .doOnComplete(MainActivityViewModel::logStartupAdComplete);
    }

    /**
     * Resolves string resources through the application context, because the view model holds no
     * activity.
     */
    private String getString(int resId) {
        return getApplication().getString(resId);
    }
}

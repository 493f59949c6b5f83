package com.privolor.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.app.AppState;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.helper.Phase;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.keyboard.R;
import com.privolor.navigation.BottomNavConfig;
import com.privolor.navigation.FloatingActionButtonConfig;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.navigation.ScreenLayer;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.SoftKeyboardManager;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.fragment.ChangeTab;
import com.privolor.ui.fragment.DetailCarouselFragment;
import com.privolor.ui.fragment.Tab;

import java.util.HashMap;

import activation.ActivationRequiredEvent;
import activation.KeyDetector;
import app.common.PhaseViewModel;
import app.events.Subscribe;
import app.navigation.NavigationEvent;
import app.navigation.Navigator;
import app.offer.WaveNotificationDialogFragment;
import app.offer.WaveNotificationsHelper;
import app.util.GlobalEventBus;
import config.AppConfig;
import events.ActionBarEvent;
import events.DrawerIndicatorEvent;
import app.theme.ApplyThemeEvent;
import app.wallpaper3.WallpaperHelper;
import com.privolor.livewallpaper.LiveWallpaper;
import constants.WallpaperConstants;
import storage.ThemePaths;
import events.DrawerLockEvent;
import events.PackageEvent;
import java.io.File;
import events.TitleEvent;
import events.VisibilityEvent;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import viewutil.ViewUtils;

/**
 * The launcher. Creates the stack manager and the view models, copies the intent into AppState,
 * runs the startup phases and shows the screen of each, and takes the shell's bus events. It hosts
 * the libGDX wallpaper preview, which needs its activity to take the Callbacks.
 */
public class MainActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {

    private static final String TAG = "MainActivity";
    private static final int REQUEST_PERMISSION_PHASE = 2001;

    /**
     * Values of the "extra_fragment_name" intent extra and the screens they open.
     */
    private static final HashMap<String, Screen> fragmentScreens = new HashMap<>();

    static {
        fragmentScreens.put("SoundSettingFragment", Screen.SettingsSound);
        fragmentScreens.put("TabSettingFragment", Screen.SettingsCustomization);
        fragmentScreens.put("DictionaryFragment", Screen.SettingsInputLanguage);
        fragmentScreens.put("Settings", Screen.SettingsAdvanced);
        fragmentScreens.put("ThemeSelectionFragment", Screen.Home);
    }

    /**
     * The screens that hold the tabs a ChangeTab names.
     */
    private static final HashMap<Tab, Screen> tabScreens = new HashMap<>();

    static {
        tabScreens.put(Tab.LOCAL_TAB, Screen.Saved);
        tabScreens.put(Tab.CUSTOM_TAB, Screen.Saved);
        tabScreens.put(Tab.NEW_TAB, Screen.Home);
        tabScreens.put(Tab.TOP_TAB, Screen.Home);
        tabScreens.put(Tab.CATEGORY_TAB, Screen.CategoryNames);
    }

    /**
     * Actions of an app-screen wave notification and the tabs they open.
     */
    private static final HashMap<String, Tab> notificationTabs = new HashMap<>();

    static {
        notificationTabs.put(WaveNotification.ACTION_OPEN_NEW, Tab.NEW_TAB);
        notificationTabs.put(WaveNotification.ACTION_OPEN_TOP, Tab.TOP_TAB);
        notificationTabs.put(WaveNotification.ACTION_OPEN_LOCAL, Tab.LOCAL_TAB);
        notificationTabs.put(WaveNotification.ACTION_OPEN_CUSTOM_THEME, Tab.CUSTOM_TAB);
    }

    private MainActivityViewModel viewModel;
    private PhaseViewModel phaseViewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    // No phase until the phases start: activation and the trial introduction start them later.
    private Phase currentPhase;
    private Intent pendingIntent;
    // Set by the first Content: a later one (the phases ran again) leaves the screens as they are.
    private boolean homeShown;

    public Phase getCurrentPhase() {
        return currentPhase;
    }

    @Override
    protected void setUpViews() {
        fragmentStackManager = new FragmentStackManager(this, getLifecycle(), getSupportFragmentManager());
        // After a back step the screen below sets the bars again.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> applyBarsOf(fragmentStackManager.getTopScreen()));
        setUpNavigation();
        // Saved shows the keyboard after a pick through it.
        SoftKeyboardManager.getInstance().register(this);
        readIntent(getIntent());

        viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        phaseViewModel = new ViewModelProvider(this).get(PhaseViewModel.class);
        viewModel.initialize(this);
        viewModel.registerPackageReceiver(this);
        viewModel.recordLoadStart();
        viewModel.identifyDevTeamUser();
        viewModel.refreshThemes();
        if (WaveNotificationsHelper.isJustInstalled(this)) {
            new WaveNotificationsHelper().initialize(this);
        }
        // Opened from a notification: no startup fullscreen ad this time.
        if (getIntent() != null && getIntent().getBooleanExtra("extra_skip_startup_native", false)) {
            viewModel.onFullscreenSkipped();
        }
        initStartupAd();
        // Sent by the keyboard's remove-ads prompt: the purchase flow starts at once.
        if (getIntent() != null && getIntent().hasExtra("extra_launch_purchase_sku")) {
            viewModel.onRemoveAdsClicked();
        }

        disposables.add(phaseViewModel.getPhaseStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPhase, throwable -> Log.e(TAG, "phase", throwable)));

        // A phase that waits for something starts the phases over when it comes.
        disposables.add(viewModel.observeAdFree()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adFree -> restartPhasesIf(adFree && currentPhase == Phase.Loading)));
        // ASK_USER comes once the consent form has loaded: it is shown, and its dismissal sends DONE.
        disposables.add(viewModel.observeGdprStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status == GDPRHelper.GdprStatus.ASK_USER) {
                        viewModel.requestConsent(this);
                    }
                    restartPhasesIf(status == GDPRHelper.GdprStatus.DONE && currentPhase == Phase.LoadAdsConsent);
                }));
        disposables.add(viewModel.observeFullscreenState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> restartPhasesIf(state.isFinished()
                        && currentPhase == Phase.StartupFullscreenNative)));
        // An interstitial or app-open startup ad is marked shown before it shows: the phases go on
        // once it is closed.
        disposables.add(Observable.merge(viewModel.getInterstitialAd().asFlow(), viewModel.getAppOpenAd().getStatusFlow())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> restartPhasesIf(status == AdStatus.CLOSED
                        && currentPhase == Phase.StartupFullscreenNative)));
        disposables.add(viewModel.observeMainUiState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> Log.d(TAG, "main ui state " + state)));

        // A fresh start (not a re-creation): the phase streams are added once, then the first run
        // shows the keyboard activation, a later one the trial introduction once, and otherwise
        // the splash while the phases load. Activation and trial start the phases themselves.
        if (getSupportFragmentManager().findFragmentById(ScreenLayer.MAIN.getContainerId()) == null) {
            phaseViewModel.addObserver(viewModel.observeStartupFlow());
            phaseViewModel.addObserver(viewModel.observeStartupAdPhase(this));
            phaseViewModel.addObserver(viewModel.observeConsentPhase());
            phaseViewModel.addObserver(viewModel.observeAdFreePhase());
            phaseViewModel.addObserver(viewModel.drawOverAppsPhase);
            phaseViewModel.addObserver(viewModel.contactsPhase);
            if (!PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(AppConfig.KEY_ACTIVATION_FINISHED, false)) {
                fragmentStackManager.displayScreen(Screen.Activation, false);
            } else if (!UserActivity.getInstance(this).hasSeenTrialFullscreen()) {
                fragmentStackManager.displayScreen(Screen.TrialIntroduction, false);
            } else {
                fragmentStackManager.displayScreen(Screen.Splash, false);
                currentPhase = Phase.Loading;
                phaseViewModel.startPhaseLoading();
            }
        }
    }

    /**
     * Loads the startup ad of the kind the remote config names.
     */
    private void initStartupAd() {
        String type = FirebaseRemoteConfig.getInstance().getString("confad_startup_ad_type");
        if ("AppOpenAd".equalsIgnoreCase(type)) {
            viewModel.initAppOpenAd();
        } else if ("Interstitial".equalsIgnoreCase(type)) {
            viewModel.initInterstitialAd();
        } else if ("FSNative".equalsIgnoreCase(type)) {
            viewModel.initFullscreenNativeAd();
        }
    }

    private void restartPhasesIf(boolean restart) {
        if (restart) {
            phaseViewModel.startPhaseLoading();
        }
    }

    private void onPhase(Phase phase) {
        Log.d(TAG, "onPhase " + phase);
        currentPhase = phase;
        switch (phase) {
            case DrawOverAppsPermission:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), REQUEST_PERMISSION_PHASE);
                }
                break;
            case ContactsPermissions:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, REQUEST_PERMISSION_PHASE);
                }
                break;
            case Content:
                if (!homeShown) {
                    homeShown = true;
                    fragmentStackManager.displayScreen(Screen.Home, false);
                    applyBarsOf(Screen.Home);
                }
                openIntentScreen();
                break;
            default:
                // Loading, consent and the startup ad keep the splash on screen.
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_PHASE) {
            phaseViewModel.startPhaseLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_PHASE) {
            phaseViewModel.startPhaseLoading();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
        if (currentPhase == Phase.Content) {
            openIntentScreen();
        }
    }

    /**
     * Copies the launch extras into AppState, where the theme lists read them, and keeps the
     * intent for the screen it asks for.
     */
    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AppState state = AppState.getInstance();
        state.sessionCount = intent.getIntExtra("session_count", state.sessionCount);
        String openContext = intent.getStringExtra(AppState.AppOpenContext.class.getSimpleName());
        if (openContext != null) {
            state.openContext = AppState.AppOpenContext.valueOf(openContext);
        }
        String themeName = intent.getStringExtra("theme_name");
        if (themeName != null) {
            state.requestedThemeName = themeName;
            state.intentType = intent.getStringExtra("intent_type");
            if (openContext == null) {
                state.openContext = AppState.AppOpenContext.applyTheme;
            }
            // A new request id, unlike the last handled one (handledRequestId).
            state.pendingRequestId = state.handledRequestId + 1;
        } else if ("toprated".equals(intent.getStringExtra("intent_type"))) {
            state.openContext = AppState.AppOpenContext.topRated;
        }
        pendingIntent = intent;
    }

    /**
     * Opens the screen, category, theme or notification the last intent asked for, once.
     */
    private void openIntentScreen() {
        Intent intent = pendingIntent;
        pendingIntent = null;
        if (intent == null) {
            return;
        }
        String fragmentName = intent.getStringExtra("extra_fragment_name");
        if (fragmentName != null && fragmentScreens.get(fragmentName) != null) {
            fragmentStackManager.displayScreen(fragmentScreens.get(fragmentName), new Bundle(), false);
        }
        String category = intent.getStringExtra("category");
        if (category != null) {
            Navigator.openCategoryThemes(category);
        }
        if (intent.hasExtra("extra_notification_data")) {
            openNotification(intent);
        }
    }

    /**
     * A tapped wave notification opens what its type names: a keyboard theme its detail, an app
     * screen that screen's tab, another app the offer dialog with its store link.
     */
    private void openNotification(Intent intent) {
        WaveNotification notification = (WaveNotification) intent.getSerializableExtra("extra_notification_data");
        if (WaveNotification.TYPE_KB_THEME.equals(notification.type)) {
            Navigator.openDetailScreen(this, AppConfig.THEME_PACKAGE_PREFIX + "." + notification.action,
                    BaseDetailFragment.DetailSource.DEEPLINK, 0, "notification", false);
        } else if (WaveNotification.TYPE_SCREEN_APP.equals(notification.type)) {
            GlobalEventBus.getBus().post(new ChangeTab(notificationTabs.get(notification.action)));
        } else {
            WaveNotificationDialogFragment dialog = new WaveNotificationDialogFragment();
            dialog.setArguments(intent.getExtras());
            dialog.show(getSupportFragmentManager(), "WaveNotificationDialogFragment");
        }
    }

    /**
     * The bottom bar and the drawer open the top-level screens.
     */
    private void setUpNavigation() {
        getBottomNavigation().setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.bottom_nav_home) {
                Navigator.postScreen(Screen.Home);
            } else if (id == R.id.bottom_nav_search) {
                Navigator.postScreen(Screen.Search);
            } else if (id == R.id.bottom_nav_saved) {
                Navigator.postScreen(Screen.Saved);
            }
            return true;
        });
        getFloatingActionButton().setOnClickListener(v -> Navigator.postScreen(Screen.CategoryNames));
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawers();
            Screen screen = drawerScreen(item.getItemId());
            if (screen != null) {
                Navigator.postScreen(screen);
            }
            return screen != null;
        });
    }

    private static Screen drawerScreen(int itemId) {
        if (itemId == R.id.drawer_home) {
            return Screen.Home;
        } else if (itemId == R.id.drawer_categories) {
            return Screen.CategoryNames;
        } else if (itemId == R.id.drawer_saved) {
            return Screen.Saved;
        } else if (itemId == R.id.drawer_customization) {
            return Screen.SettingsCustomization;
        } else if (itemId == R.id.drawer_sound) {
            return Screen.SettingsSound;
        } else if (itemId == R.id.drawer_languages) {
            return Screen.SettingsInputLanguage;
        } else if (itemId == R.id.drawer_settings) {
            return Screen.SettingsAdvanced;
        } else if (itemId == R.id.drawer_my_data) {
            return Screen.MyData;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawers();
            return;
        }
        if (fragmentStackManager.getTopScreen() == null) {
            super.onBackPressed();
            return;
        }
        FragmentStackManager.BackPressedResult result = fragmentStackManager.handleBackPressed();
        if (result == FragmentStackManager.BackPressedResult.None && Screen.Home.equals(fragmentStackManager.getTopScreen())) {
            result = FragmentStackManager.BackPressedResult.Exit;
        }
        if (result == FragmentStackManager.BackPressedResult.Exit) {
            finish();
        } else if (result == FragmentStackManager.BackPressedResult.None) {
            Navigator.postScreen(Screen.Home);
        }
    }

    /**
     * The libGDX preview asks to close: the shell goes back from it.
     */
    @Override
    public void exit() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        SoftKeyboardManager.getInstance().unregister();
        if (viewModel != null) {
            viewModel.unregisterPackageReceiver(this);
        }
        super.onDestroy();
    }

    ///////// Bus handlers ///////////////////////////////////////////////////////////////////////

    @Subscribe
    public void on(NavigationEvent event) {
        onNavigate(event);
        applyBarsOf(event.getScreen());
    }

    /**
     * Shows or hides the bottom bar and the floating button as the screen's config says.
     */
    private void applyBarsOf(Screen screen) {
        if (screen == null) {
            return;
        }
        setBottomNavigationVisible(screen.getBottomNavConfig() == BottomNavConfig.SHOW);
        setFloatingActionButtonVisible(screen.getFloatingActionButtonConfig() == FloatingActionButtonConfig.SHOW);
    }

    /**
     * A tab asked for (an installed theme applied in a carousel, the detail screen or the pair
     * sheet; Saved's new-theme button) brings up the screen that holds it. The screens take the
     * event themselves (Saved applies the theme it names); one shown just now gets it once it is there.
     */
    @Subscribe
    public void on(ChangeTab event) {
        Screen screen = tabScreens.get(event.position);
        if (screen == null || screen.equals(fragmentStackManager.getTopScreen())) {
            return;
        }
        fragmentStackManager.closeFragmentsToLayer(ScreenLayer.MAIN);
        if (fragmentStackManager.displayScreen(screen, false)) {
            // once committed and laid out, as Home's pages are made in its pager's layout
            drawerLayout.post(() -> ViewUtils.runAfterLayout(drawerLayout, () -> GlobalEventBus.getBus().post(event)));
        }
        applyBarsOf(screen);
    }

    @Subscribe
    public void on(TitleEvent event) {
        onTitleChanged(event);
    }

    @Subscribe
    public void on(ActionBarEvent event) {
        if (getSupportActionBar() == null) {
            return;
        }
        if (event.visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    @Subscribe
    public void on(VisibilityEvent event) {
        if (getSupportActionBar() != null && event.visible) {
            getSupportActionBar().show();
        }
    }

    @Subscribe
    public void on(DrawerIndicatorEvent event) {
        drawerToggle.setDrawerIndicatorEnabled(event.enabled);
        drawerToggle.syncState();
    }

    @Subscribe
    public void on(DrawerLockEvent event) {
        drawerLayout.setDrawerLockMode(event.locked
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Subscribe
    public void on(KeyDetector event) {
        showInputMethodPicker();
    }

    @Subscribe
    public void on(ActivationRequiredEvent event) {
        showInputMethodPicker();
    }

    private void showInputMethodPicker() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showInputMethodPicker();
        }
    }

    /**
     * A detail page waits for an ad before it goes on: the loading screen covers the wait.
     */
    @Subscribe
    public void on(DetailCarouselFragment.DetailCarouselLoadingEvent event) {
        setLoading(event.loading);
    }

    @Subscribe
    public void on(BooleanHolder holder) {
        holder.callback.onResult(viewModel.isAdsAllowed());
    }

    /**
     * A downloaded wallpaper to apply (wallpaper carousel, ApplyPairSheet): its folder goes to the
     * system live-wallpaper chooser through WallpaperHelper.
     */
    @Subscribe
    public void on(ApplyThemeEvent event) {
        File dir = new File(getFilesDir(), ThemePaths.THEMES_DIR + event.packageName);
        if (!dir.isDirectory()) {
            dir = new File(getFilesDir(), WallpaperConstants.DIR + event.packageName);
        }
        LiveWallpaper wallpaper = new LiveWallpaper();
        wallpaper.load(dir);
        WallpaperHelper.launchDiskWallpaper(this, wallpaper);
    }

    /**
     * An installed wallpaper in the video carousel is applied as the other carousels apply theirs.
     */
    @Subscribe
    public void on(PackageEvent event) {
        on(ApplyThemeEvent.builder().packageName(event.packageName).autoApply(event.installed).build());
    }
}

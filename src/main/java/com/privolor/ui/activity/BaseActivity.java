/*
 * Base screen activity that builds the toolbar, the side navigation drawer and the loading and
 * deep link overlays, and ties the activity lifecycle to shared app state, ads, analytics and a
 * global event bus. onCreate injects dependencies, records the session and inflates the layout
 * from getLayoutResId. It then wires the drawer and calls the subclass hooks setUpViews,
 * onContentResume (unless a loading screen is already up) and onContentReady, while a successful
 * remote config request reports back through onConfigLoaded. A deferred content resume is tracked
 * in contentPending until setLoading(false) or a Home navigation runs it. onCreate, onResume,
 * onPause and onDestroy write their phase into AppState.activityState, and bus registration spans
 * onStart to onStop.
 */
package com.privolor.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.privolor.action.ActionStack;
import com.privolor.ad.AdCallback;
import com.privolor.ad.AdManager;
import com.privolor.app.AppState;
import com.privolor.app.BaseWaveApp;
import com.privolor.data.BundleMap;
import com.privolor.data.ConfigManager;
import com.privolor.data.ConfigResponse;
import com.privolor.feature.Config;
import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.keyboard.R;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.social.FacebookShare;
import com.privolor.split.AdStateMachine;
import com.privolor.split.tests.GlobalSplit;
import com.privolor.statistics.UserActions;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.fragment.OnChangeTabListener;

import analytics.AnalyticsManager;
import app.common.FontManager;
import dialogs.CreditsDialog;
import events.ActivityResultEvent;
import events.TitleEvent;
import facebook.FacebookLikePage;
import com.google.android.material.shape.MaterialShapeDrawable;
import app.logging.CrashLogger;
import app.navigation.NavigationEvent;
import app.navigation.Navigator;
import text.ToolbarTitleSpan;
import app.util.Callback2;
import app.util.DisplayUtils;
import app.util.GlobalEventBus;

import javax.inject.Inject;

public class BaseActivity extends AppCompatActivity implements AdCallback {

    private static final String TAG = "BaseActivity";

    /**
     * Injected fields are set by the inject(this) call at the start of onCreate and stay null
     * before it.
     */
    @Inject
    SharedPreferences appPreferences;
    @Inject
    Gson gson;
    /**
     * Created lazily by getAnalytics on first use, so read it through that method rather than
     * directly.
     */
    private FirebaseAnalytics analytics;
    protected BundleMap bundleMap;
    /**
     * Bound to the looper of the thread running onCreate, which for an activity is the main
     * thread, so posted work runs on the UI thread.
     */
    public Handler handler;
    /**
     * Looked up lazily by the deep link progress methods and cached after the first lookup.
     */
    private RelativeLayout deepLinkLoadingView;
    /**
     * Set in onResume once the install date has been saved on a first launch; this class only ever
     * turns it from false to true.
     */
    protected boolean firstLaunchHandled = false;
    /**
     * Never assigned in this class; navigateBack and onDestroy null-check it, but the toolbar
     * listener, isZalnoVexShown and onNavigate use it directly, so a subclass must set it before
     * those run.
     */
    protected FragmentStackManager fragmentStackManager;
    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    /**
     * Only unregistered in onStop when non-null; this class never assigns it.
     */
    protected DownloadPackageService.DownloadStateHandler downloadStateHandler;
    protected SharedPreferences preferences;
    /**
     * Receives every activity result in onActivityResult before that result is posted on the event
     * bus.
     */
    protected CallbackManager callbackManager;
    /**
     * Rebuilt by each setUpDrawer call and synced after layout in openDrawerIfNeeded.
     */
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Recreated on each onResume while its config flag is on, and unregistered in onDestroy when
     * non-null.
     */
    protected FacebookShare facebookShare;

    /**
     * Same lifecycle as facebookShare: rebuilt in onResume under its own config flag, released in
     * onDestroy.
     */
    protected FacebookLikePage likePageHelper;
    /**
     * Created in onCreate, starting in the CoverClickLoop state.
     */
    protected AdStateMachine adStateMachine;
    /**
     * Never assigned here; when a subclass sets it, each content resume runs its next action.
     */
    protected ActionStack actionStack;
    protected OnChangeTabListener tabListener;
    /**
     * Set by updateAdsLoadingState from the theme switch flag; when true, onResume hands the
     * activity to AdManager.
     */
    protected boolean loadAdsOnResume;

    /**
     * True while onContentResume is deferred because the loading screen was visible in onCreate;
     * only resumeContentIfPending clears it.
     */
    protected boolean contentPending;
    protected RelativeLayout loadingScreen;
    /**
     * Style span applied over the whole title text; built in onCreate, or lazily with the
     * application context by updateTitle.
     */
    ToolbarTitleSpan titleSpan;

    /////// Drawer //////////////////////////////////////////////////////////////////////////////////

    protected View.OnClickListener toolbarNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mToolbarNavigationListener click");
            navigateBack();
            if (fragmentStackManager.isBackStackEmpty())
                drawerLayout.openDrawer(GravityCompat.START);
        }
    };

    /**
     * AdCallback hooks are empty here apart from the log in onAdDismissed, so a subclass can
     * override only the ones it needs.
     */
    @Override
    public void onAdLoadStarted(AdType adType, String adNetwork, String adPlacement) {

    }

    @Override
    public void onAdLoaded(AdType adType, String adNetwork, String adPlacement) {

    }

    @Override
    public void onAdShown(AdType adType, String adNetwork, String adPlacement) {

    }

    @Override
    public void onAdRequested(AdType adType, String adNetwork, String adPlacement) {

    }

    @Override
    public void onAdDismissed(AdType adType, String adNetwork, String adPlacement) {
        Log.d(TAG, "onAdClose " + adPlacement);
    }

    @Override
    public void onAdClicked(AdType adType, String adNetwork, String adPlacement, int status, boolean cache) {

    }

    @Override
    public void onAdError(AdType adType, String adNetwork, int errorStatus, String adPlacement) {

    }

    /**
     * Hook called from updateAdsLoadingState with true only while ads should load on resume and
     * AdManager is not yet initialized.
     */
    public void onAdsLoadingChanged(boolean loading) {

    }

    /**
     * Any exception from the bus is logged and swallowed, so onStop carries on even if
     * unregistering fails.
     */
    private void unregisterFromEventBus() {
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregisterFromEventBus", e);
        }
    }

    /**
     * Called from onStart; a failure is only logged, so the activity keeps starting without bus
     * events.
     */
    private void registerToEventBus() {
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
            Log.e(TAG, "registerToEventBus", e);
        }
    }

    /**
     * Builds a new drawer toggle bound to the toolbar, adds it to the drawer layout and applies
     * scrim, icon and corner styling; drawerOpen asks for the drawer to open once queued layout
     * work has run. Needs toolbar, drawerLayout and navigationView assigned first, as onCreate
     * does before calling it.
     */
    public void setUpDrawer(boolean drawerOpen) {
        Log.d(TAG, "setUpDrawer " + drawerOpen);
        // The two string resources are the accessibility descriptions the toggle announces for
        // opening and closing the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, com.facebook.ads.R.string.common_open_on_phone, R.string._new) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                supportInvalidateOptionsMenu();
                // Mirrors the drawer position into the shared AppState; opening also posts an
                // openDrawer user action on the bus.
                AppState.getInstance().drawerState = AppState.DrawerState.Opened;
                GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.openDrawer));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
                AppState.getInstance().drawerState = AppState.DrawerState.Closed;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (toolbar != null) {
                    // Fades the toolbar as the drawer slides: slideOffset runs from 0 closed to 1
                    // open, so alpha goes from 1 to 0.5; an offset of 0.6 gives 0.7.
                    toolbar.setAlpha(1 - slideOffset / 2);
                }
                AppState.getInstance().drawerState = AppState.DrawerState.Sliding;
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Scrim dims the content behind the open drawer.
        int colorScrim = Color.parseColor("#4D000000");
        drawerLayout.setScrimColor(colorScrim);
        // With the built-in indicator off, the toolbar shows the custom menu icon and taps go to
        // toolbarNavigationListener instead of toggling the drawer directly.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_button);
        drawerToggle.setToolbarNavigationClickListener(toolbarNavigationListener);

        // Deferred with post so syncState and the optional open run after the current setup
        // finishes rather than mid-construction.
        drawerLayout.post(() -> openDrawerIfNeeded(drawerOpen));
        // Rounds the drawer's corner on the content side
        MaterialShapeDrawable background = (MaterialShapeDrawable) navigationView.getBackground();
        // The 16 dp radius is converted to pixels for the device density; only the top right
        // corner changes and the other corners keep their existing shape.
        background.setShapeAppearanceModel(background.getShapeAppearanceModel().toBuilder()
                .setTopRightCorner(0, DisplayUtils.dpToPx(16.0F, this))
                .build());
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationView);
    }

    /**
     * True only when the screen on top of the fragment stack is ZalnoVex.
     */
    public boolean isZalnoVexShown() {
        return Screen.ZalnoVex.equals(fragmentStackManager.getTopScreen());
    }

    private void openDrawerIfNeeded(boolean drawerOpen) {
        // syncState matches the toggle icon to the drawer's current open state before the optional
        // open call.
        drawerToggle.syncState();
        if (drawerOpen) {
            drawerLayout.openDrawer(navigationView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: injection comes first so injected fields are usable, setContentView
        // precedes every findViewById, and the toolbar, drawer and navigation view lookups come
        // before setUpDrawer.
        super.onCreate(savedInstanceState);
        BaseWaveApp.getInstance().getAppComponent().inject(this);
        // Counts this creation as a new session and stamps the last active time before any layout
        // work starts.
        UserActivity.getInstance(this).getSessionCounter().increment();
        CrashLogger.logBreadcrumb(TAG, "onCreate() sessionCount " + AppState.getInstance().sessionCount);
        UserActivity.getInstance(this).saveLastActiveTime();
        GlobalSplit.selectUser(this);
        // The layout comes from the getLayoutResId hook, so an overriding layout must still
        // contain the ids looked up below.
        setContentView(getLayoutResId());

        toolbar = findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar is enabled with an up arrow but hidden straight away.
        getSupportActionBar().hide();

        navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        setUpDrawer(false);

        bundleMap = new BundleMap();
        titleSpan = new ToolbarTitleSpan(this);
        AppState.getInstance().activityState = AppState.ActivityState.Created;
        handler = new Handler(Looper.myLooper());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AdManager.getInstance().initAds(this);
        callbackManager = CallbackManager.Factory.create();
        AnalyticsManager.init(this);
        FontManager.initDefaultTypeface(getAssets());

        // Decides loadAdsOnResume for the coming onResume and reports through onAdsLoadingChanged
        // whether ads are still loading.
        updateAdsLoadingState();

        adStateMachine = new AdStateMachine(this, AdStateMachine.State.CoverClickLoop);

        // Subclass view setup runs before the loading check below, so a loading screen shown here
        // through setLoading defers onContentResume.
        setUpViews();

        // While loading is visible, content resume is deferred until setLoading(false) or a Home
        // navigation.
        if (isLoadingVisible()) {
            contentPending = true;
        } else {
            onContentResume();
        }

        // Only a successful response reaches onConfigLoaded; data and HTTP errors are just logged,
        // so subclasses get no error hook.
        ConfigManager.getResponse(this, new ConfigManager.Callback() {
            @Override
            public void onSuccess(ConfigResponse response) {
                Log.d(TAG, "onSuccess " + response);
                onConfigLoaded(response);
            }

            @Override
            public void onDataError() {
                Log.d(TAG, "onDataError ");
            }

            @Override
            public void onHttpError() {
                Log.d(TAG, "onHttpError ");
            }
        });

        // onContentReady runs on every creation, whether or not content resume was deferred.
        onContentReady();

        // The bottom navigation starts hidden; subclasses show it through
        // setBottomNavigationVisible.
        hideBottomNavigation();
    }

    /**
     * Empty marker posted on the global bus at the end of each onResume.
     */
    public static class ResumeEvent {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to the Facebook callback manager first, then rebroadcasts it for bus
        // subscribers; note that ActivityResultEvent takes resultCode before requestCode.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        GlobalEventBus.getBus().post(new ActivityResultEvent(resultCode, requestCode, data));
    }

    @Override
    protected void onDestroy() {
        // Releases the shared AdManager before the superclass teardown, then destroys the fragment
        // stack and the Facebook helpers, each only if it was created.
        AdManager.getInstance().release();
        super.onDestroy();
        if (fragmentStackManager != null) {
            fragmentStackManager.destroy();
        }
        AppState.getInstance().activityState = AppState.ActivityState.Destroyed;
        if (facebookShare != null) {
            facebookShare.unregister();
        }
        if (likePageHelper != null) {
            likePageHelper.unregisterBus();
        }
        GlobalEventBus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected " + item.getItemId());
        // The settings item posts a navigation to the advanced settings screen; the home item goes
        // back one screen and always reports the event handled, since navigateBack returns true.
        if (item.getItemId() == R.id.action_settings) {
            Navigator.postScreen(Screen.SettingsAdvanced);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            return navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Config.SDK_FACEBOOK.isEnabled();

        AppState.getInstance().activityState = AppState.ActivityState.Paused;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes shared state on each resume: marks the activity resumed, optionally resumes
        // ads, rebuilds the Facebook helpers, records first-install data, then posts ResumeEvent
        // and counts the day as active.
        AppState.getInstance().activityState = AppState.ActivityState.Resumed;
        if (loadAdsOnResume) {
            AdManager.getInstance().onResume(this);
        }
        if (Config.SHARE_FACEBOOK_THEME_ON_CLOSE.isEnabled()) {
            facebookShare = new FacebookShare(this);
        }
        if (Config.LIKE_FACEBOOK_PAGE_ON_CLOSE.isEnabled()) {
            likePageHelper = new FacebookLikePage(this);
        }

        // An install date of 0 means none was saved yet, so a fresh install saves it on its first
        // resume; after saving, the flag stops this check for the rest of this instance, while an
        // existing date just lets the check repeat each resume.
        if (!firstLaunchHandled) {
            if (UserActivity.getInstance(this).getInstallDateMs() == 0) {
                firstLaunchHandled = true;
                UserActivity.getInstance(this).saveInstallDate();
            }
        }
        // A first install version of 0 means none was recorded, so the current version code is
        // stored once and kept through later updates.
        if (UserActivity.getInstance(this).getFirstInstallVersion() == 0) {
            UserActivity.getInstance(this).setFirstInstallVersion(UserActivity.getInstance(this).getVersionCode());
        }
        GlobalEventBus.getBus().post(new ResumeEvent());
        UserActivity.getInstance(this).trackDailyActive();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bus registration lives between onStart and onStop, so bus events reach this activity
        // only while it is started.
        registerToEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterFromEventBus();
        // Also detaches the download state handler when a subclass has set one.
        if (downloadStateHandler != null) {
            downloadStateHandler.unregister(this);
        }
    }

    /**
     * Stays false until setLoading has been called, because loadingScreen is only assigned there.
     */
    public boolean isLoadingVisible() {
        return loadingScreen != null
                && loadingScreen.getVisibility() == View.VISIBLE;
    }

    /////////// Workflows //////////////////////////////////////////////////////////////////////////

    protected void setUpViews() {

    }

    /**
     * Called with the config response only when the request from onCreate succeeds; empty here.
     */
    protected void onConfigLoaded(ConfigResponse response) {

    }

    ////////// Views ///////////////////////////////////////////////////////////////////////////////

    protected int getLayoutResId() {
        // An overriding layout must keep app_bar, drawer_layout, navigation_view and the other ids
        // this class looks up.
        return R.layout.activity_main;
    }

    protected BottomNavigationView getBottomNavigation() {
        return findViewById(R.id.main_bottom_navigation);
    }

    protected ExtendedFloatingActionButton getFloatingActionButton() {
        return findViewById(R.id.main_floating_action_button);
    }

    protected void setBottomNavigationVisible(boolean visible) {
        View navigationView = findViewById(R.id.main_bottom_navigation);
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        navigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setFloatingActionButtonVisible(boolean visible) {
        View navigationView = findViewById(R.id.main_floating_action_button);
        // Same GONE handling, applied to the floating action button.
        navigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected FirebaseAnalytics getAnalytics() {
        // Creates the analytics instance on the first call and reuses it afterwards.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    /**
     * Hook run near the end of onCreate, after the config request is started and before the bottom
     * navigation is hidden.
     */
    protected void onContentReady() {

    }

    protected void onContentResume() {
        Log.d(TAG, "onContentResume ");
        // Runs the next queued action only when a subclass has set an action stack; reached from
        // onCreate, resumeContentIfPending or a Home navigation.
        if (actionStack != null) {
            actionStack.runNext();
        }
    }

    ///////// Handler Events ///////////////////////////////////////////////////////////////////////

    protected void onTitleChanged(TitleEvent event) {
        // Wraps the event title in the title span over its full length before setting it on the
        // action bar; without an action bar nothing happens.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            SpannableString spannableString = new SpannableString(event.title);
            spannableString.setSpan(titleSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(spannableString);
            (actionBar).setTitle(spannableString);
        }
    }

    protected void onNavigate(NavigationEvent event) {
        // Shows the requested screen, passing whether the activity is finishing.
        fragmentStackManager.displayScreen(event.getScreen(), event.getBundle(), isFinishing());

        // Reaching Home runs a deferred content resume only once the loading screen is gone;
        // contentPending itself stays set here.
        if (Screen.Home.equals(event.getScreen())
                && contentPending && !isLoadingVisible()) {
            onContentResume();
        }
    }

    public void showNetworkErrorDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Inflates the network error layout into a dialog; the OK button's listener captures the
        // created dialog, so it is attached after create and dismisses that dialog.
        View promptView = layoutInflater.inflate(R.layout.dialog_error_network, null);
        TextView button = (TextView) promptView.findViewById(R.id.ok_button);

        alertDialogBuilder.setView(promptView);
        AlertDialog dialog = alertDialogBuilder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected boolean navigateBack() {
        // Any exception from the stack manager is recorded and swallowed, and true is returned in
        // every case, even when no stack manager exists.
        try {
            if (fragmentStackManager != null) {
                fragmentStackManager.onBackPressed();
            }
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
        return true;
    }

    public static class UnusedEvent {
    }

    public void dismissCreditsDialog() {
        // Dismisses the fragment under the CreditsDialog tag only if it is that type, then resets
        // the title to the app name in every case.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreditsDialog");
        if (fragment instanceof CreditsDialog) {
            ((CreditsDialog) fragment).dismiss();
        }
        updateTitle();
    }

    protected String getAppName() {
        // Supplies the default title text for updateTitle; a subclass can override it.
        return getString(R.string.app_name);
    }

    protected void resumeContentIfPending() {
        // Clears the flag before calling onContentResume, so each deferral leads to at most one
        // resume through this path.
        if (contentPending) {
            contentPending = false;
            onContentResume();
        }
    }

    protected void updateTitle() {
        // Falls back to a span built on the application context when called before onCreate has
        // created one.
        if (titleSpan == null) {
            titleSpan = new ToolbarTitleSpan(getApplicationContext());
        }
        SpannableString spannableString = new SpannableString(getAppName());
        spannableString.setSpan(titleSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);
    }

    public void showDeepLinkProgress(int progressPercentage) {
        // Shows the deep link overlay and drives the bar and the label from the same value: 40
        // sets the bar to 40 and the text to "40%".
        if (deepLinkLoadingView == null) {
            deepLinkLoadingView = (RelativeLayout) findViewById(R.id.deeplinkloading);
        }
        deepLinkLoadingView.setVisibility(android.view.View.VISIBLE);
        ((ProgressBar) deepLinkLoadingView.findViewById(R.id.progress_bar_deep_link)).setProgress(progressPercentage);
        ((TextView) deepLinkLoadingView.findViewById(R.id.deeplinkloading_percentage)).setText(progressPercentage + "%");
    }

    public void hideDeepLinkProgress() {
        // Looks the overlay up when needed, so it can be hidden even if showDeepLinkProgress never
        // ran.
        if (deepLinkLoadingView == null) {
            deepLinkLoadingView = (RelativeLayout) findViewById(R.id.deeplinkloading);
        }
        deepLinkLoadingView.setVisibility(android.view.View.GONE);
    }


    protected void hideBottomNavigation() {
        setBottomNavigationVisible(false);
    }


    protected void updateAdsLoadingState() {
        // When ads are disabled in config, loadAdsOnResume keeps its previous value and no
        // callback fires. Otherwise, with the theme switch flag on and AdManager not yet
        // initialized, loadAdsOnResume becomes true and onAdsLoadingChanged(true) fires; once
        // AdManager is initialized, the same flags give false.
        if (Config.ADS.isEnabled()) {
            loadAdsOnResume = Config.ADS_FACEBOOK_DISABLED_DURING_THEME_SWITCH.isEnabled();
            Log.d(TAG, "adsFacebook"
                    + " ADS_FACEBOOK_DISABLED_DURING_THEME_SWITCH " + Config.ADS_FACEBOOK_DISABLED_DURING_THEME_SWITCH.isEnabled()
                    + " AdManager.isSetup " + AdManager.getInstance().isInitialized()
                    + " loadAdsOnResume " + loadAdsOnResume
            );

            onAdsLoadingChanged(loadAdsOnResume && !AdManager.getInstance().isInitialized());
        }
    }

    public void setLoading(boolean loading) {
        Log.d(TAG, "setLoading() " + loading);
        // Looks the loading screen up again on each call, and this assignment is what lets
        // isLoadingVisible become true.
        loadingScreen = findViewById(R.id.loadingScreen);
        loadingScreen.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The app bar container is visible exactly when the loading screen is not.
        findViewById(R.id.container_app_bar).setVisibility(loading ? View.GONE : View.VISIBLE);
        // Hiding the loading screen runs any deferred content resume.
        if (!loading) {
            resumeContentIfPending();
        }
    }

    protected void setLoadingState(boolean loading) {
        setLoading(loading);
        // Starts the wave frame animation only when loading begins; the view's background must be
        // an AnimationDrawable for the cast, and ending loading only changes visibility through
        // setLoading.
        if (loading) {
            ImageView waveLoadingView = (ImageView) findViewById(R.id.waveLoading);
            waveLoadingView.setBackgroundResource(R.drawable.loader_wave);
            AnimationDrawable waveLoadingAnimation = (AnimationDrawable) waveLoadingView.getBackground();
            waveLoadingAnimation.start();
        }
    }

    /**
     * Holds a Boolean callback in a package-private field that is set only by the constructor.
     */
    public static class BooleanHolder {
        Callback2<Boolean> callback;

        public BooleanHolder(Callback2<Boolean> callback) {
            this.callback = callback;
        }
    }

}

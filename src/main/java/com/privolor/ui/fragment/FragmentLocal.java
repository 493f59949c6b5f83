/*
 * Shows the locally available keyboard themes, custom and downloaded, in a two-column grid and
 * applies a theme when the user picks one. Picking a theme first checks keyboard activation. If
 * the keyboard is not ready, the package is kept in pendingThemeSelectionPackage and retried when
 * activation changes or on resume; packaged themes are downloaded first and then selected again.
 * Applying a theme locks the shared AppState, selects it in ThemeManager and runs the toggle work
 * on a background thread. finishThemeSwitching then hides overlays, may show the keyboard,
 * refreshes the list and unlocks after a delay. The list is rebuilt from the local theme managers
 * plus server previews, and several event-bus events trigger that rebuild.
 */
package com.privolor.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.common.ScrollEventPublisher;
import app.history.WallpaperHistory;
import app.logging.CrashLogger;
import app.navigation.Navigator;
import app.settings.FallbackTheme;
import app.settings.PendingTheme;
import app.settings.ThemeDiskManager;
import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.theme.ThemeApp;
import app.theme.ThemeGroup;
import app.util.AppUtils2;
import app.util.GlobalEventBus;
import app.util.StringUtils;
import app.util.TabNames;
import analytics.AnalyticsEvent;
import tracking.AnalyticsNames;
import keyboard.KeyboardUtils;

import com.privolor.app.AppState;
import com.privolor.data.AppAttrib;
import com.privolor.data.NotificationApp;
import com.privolor.feature.Config;
import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.ActivationStep;
import com.privolor.navigation.Screen;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.SoftKeyboardManager;
import com.privolor.ui.activity.MainActivityViewModel;
import com.privolor.ui.activity.ThemeEditorActivity;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.DownloadCardGroup;
import com.privolor.ui.view.OverlayView;
import com.privolor.utils.SpeedTest;

import callback.ActionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import activation.ActivationDialog;
import activation.ActivationRequiredEvent;

import listener.ThemeItemListener;

import app.events.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import adapter.LocalThemesAdapter;

public class FragmentLocal extends BaseFragment implements IVisible {
    private static final String TAG = "FragmentLocal";

    private static final int GRID_COLUMN_COUNT = 2;
    /**
     * Set when a switch finishes while the keyboard cannot be shown; onResume then shows it on the
     * local tab and clears the flag.
     */
    private boolean popKeyboardAfterResume;
    /**
     * Created in onCreateView on the main looper; any message it receives runs
     * finishThemeSwitching, which is how the executor path returns to the UI thread.
     */
    private Handler handler = null;
    /**
     * Set when data arrives before the fragment is resumed; onResume then calls
     * notifyDataSetChanged once and clears it.
     */
    private boolean pendingListRefresh;
    private RecyclerView mThemesGrid;
    private LocalThemesAdapter localThemesAdapter;

    private ScrollEventPublisher mScrollDirectionDetector;
    /**
     * Last tab reported by SelectedTabPosition; null until the first event, which
     * isLocalTabSelected treats as the local tab.
     */
    private Tab selectedTab;
    private boolean isPaused;
    private boolean isDrawerVisible;
    private ThemeDownloadHelper themeDownloadHelper;
    /**
     * Package waiting to be applied; the empty string means nothing is pending, and
     * switchTheme(String) clears it before each attempt so a retry runs once.
     */
    private String pendingThemeSelectionPackage;
    /**
     * Subscription to the running download; a live (not disposed) value blocks further packaged
     * downloads in switchTheme.
     */
    private Disposable themeDownloadDisposable;
    /**
     * Activity-scoped view model that supplies the server list with previews used by
     * requestRefreshData.
     */
    private MainActivityViewModel mainViewModel;
    private SharedPreferences preferences;

    /**
     * Runs off the main thread. It reads the current theme, applies its preferences to the
     * keyboard resources and, if enabled, runs the speed test on the background. The theme
     * returned is the one read before applying.
     */
    public static ThemeApp doToggleInBackground(Context context, SharedPreferences preferences) {
        if (Config.THEME_SELECTION_ASYNC_MAX_PRIORITY.isEnabled()) {
            // Only the calling thread's priority is raised, and it is never reset here, so the
            // single executor thread keeps maximum priority afterwards.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        }

        ThemeApp theme = ThemeManager.getInstance(context).getCurrentTheme();
        try {
            KeyboardUtils.applyTheme(ThemeManager.getInstance(context)
                    .getThemePreferences(), context.getResources());

            if (Config.VIDEO_SPEED_TEST.isEnabled()) {
                SpeedTest.Speed.measure(ThemeManager.getInstance(context).getCurrentTheme().getKeyboardBackground(),
                        preferences);
            }
        } catch (Exception ex) {
            // Any exception from applying the theme or from the speed test kills this app's own
            // process instead of returning.
            Process.killProcess(Process.myPid());
        }

        return theme;
    }

    /**
     * Main-thread end of a theme switch. It announces the pending theme, hides the progress, then
     * shows the keyboard or hides the overlay, runs the callback and unlocks AppState one second
     * later.
     */
    public static void doToggleOnPostExecute(Object sender, boolean showKeyboard, Handler handler,
                                             ThemeApp theme, ActionCallback callback) {

        if (Config.THEME_SELECTION_EVENTS.isEnabled()) {
            GlobalEventBus.getBus().post(new PendingTheme(theme));
        }

        // Progress is hidden in both branches; the overlay is only hidden explicitly when the
        // keyboard is not going to be shown.
        GlobalEventBus.getBus().post(new OverlayView.ProgressEvent(OverlayView.VisibilityType.Hide).withSender
                (sender));
        if (showKeyboard) {
            Log.d(TAG, "doToggleOnPostExecute > show keyboard");
            SoftKeyboardManager.getInstance().showKeyboard();
        } else {
            GlobalEventBus.getBus().post(new OverlayView.OverlayEvent(OverlayView.VisibilityType.Hide).withSender
                    (sender));
        }
        // finishThemeSwitching passes a callback that refreshes the grid so the newly selected
        // theme is reflected.
        if (callback != null) {
            callback.callback();
        }

        // delay by a little to set state to unlocked
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs, AppState stays locked and switchTheme ignores new non-packaged
                // selections. intentType is reset to empty here, not to null.
                AppState.getInstance().locked = false;
                AppState.getInstance().intentType = "";
            }
        }, 1000);
    }

    /**
     * Runs before the background toggle and posts the current theme as a FallbackTheme event, so
     * listeners have the theme in use before the switch.
     */
    public static void doTogglePreExecute(Context context) {
        if (Config.THEME_SELECTION_EVENTS.isEnabled()) {
            ThemeApp currentTheme = ThemeManager.getInstance(context).getCurrentTheme();
            GlobalEventBus.getBus().post(new FallbackTheme(currentTheme));
        }

    }

    /**
     * Fills in previewServerFile for themes that lack one, using the server entry with the same
     * package name. For example, an installed theme with package "p" and no preview gets the
     * preview of the server item whose packageName is "p". Built-in themes, themes from a file and
     * themes without a package are skipped.
     */
    private void addServerPreviews(List<ThemeGroup> groups, List<AppAttrib> serverWithPreviews) {
        for (ThemeGroup group : groups) {
            for (ThemeApp theme : group.themes) {

                boolean showPreview = !theme.fromFile() &&
                        !theme.isBuiltInTheme() &&
                        StringUtils.isEmpty(theme.previewServerFile) && StringUtils.isNotEmpty(theme.packageName);

                if (!showPreview) {
                    continue;
                }

                // A miss returns null and leaves the theme unchanged; with an empty server list
                // (the error path) no theme gets a preview.
                AppAttrib serverTheme = findThemeWithPackageName(serverWithPreviews,
                        theme.packageName);
                if (serverTheme != null) {
                    theme.previewServerFile = serverTheme.preview;
                }
            }
        }
    }

    /**
     * True only if the local tab is selected, the fragment is resumed and its state is not saved.
     * The drawer flag is cleared first, so isVisible is always true here.
     */
    private boolean canShowKeyboard() {
        boolean isLocalSelected = isLocalTabSelected();
        isDrawerVisible = false;
        boolean isVisible = !isDrawerVisible;
        boolean isAttachedToActivity = isResumed();
        boolean isActivityResumed = !isStateSaved();
        return isLocalSelected && isVisible && isAttachedToActivity && isActivityResumed;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme_selection;
    }

    private void findViews(View view) {
        mThemesGrid = view.findViewById(R.id.local_recycler_themes);
    }

    /**
     * Called on the main thread after the background toggle. If the keyboard cannot be shown now,
     * the request is deferred to onResume and the keyboard flag passed on is false, so the overlay
     * is hidden instead.
     */
    private void finishThemeSwitching() {
        boolean canShowKeyboard = canShowKeyboard();
        if (!canShowKeyboard) {
            Log.d(TAG, "finishThemeSwitching - cannot show keyboard now. Postpone showing to " +
                    "onResume.");
            popKeyboardAfterResume = true;
        }
        Log.d(TAG, "finishThemeSwitching > show keyboard");

        // The theme argument is null, so the PendingTheme event posted downstream carries null;
        // the callback reloads the grid after the switch.
        doToggleOnPostExecute(getActivity(), canShowKeyboard, handler, null,
                () -> requestRefreshData());
    }

    /**
     * Linear search returning the first entry whose package name equals the given one, or null.
     * The caller only passes themes whose package name is not empty.
     */
    private AppAttrib findThemeWithPackageName(List<AppAttrib> list, String packageName) {
        for (AppAttrib app : list) {
            if (packageName.equals(app.packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * True only when a selected short name exists and equals the theme's short name; an empty
     * stored name never matches.
     */
    private boolean isAlreadySelected(ThemeApp theme) {
        String shortName = ThemeManager.getInstance(getContext()).getSelectedThemeShortName();
        return StringUtils.isNotEmpty(shortName) && shortName.equals(theme.shortName);
    }

    private boolean isLocalTabSelected() {
        // A null tab counts as local because no SelectedTabPosition event has arrived yet.
        return selectedTab == null || selectedTab == Tab.LOCAL_TAB;
    }

    /**
     * Reloads ThemeManager2 first so the downloaded list is current, then returns two groups in a
     * fixed order: custom themes, then downloaded themes. Both refresh and selection by package
     * depend on this order.
     */
    private List<ThemeGroup> loadInstalledAndCustomThemes() {
        // Custom Themes
        ThemeApp createNewTheme = new ThemeApp();
        createNewTheme.setForceCustom(true);
        ThemeManager2.getInstance().reload("FragmentLocal");
        // Add Downloaded Cloud Themes - installed
        List<ThemeApp> downloadedThemes = ThemeManager2.getInstance().getThemes(true, true);
        // Custom Themes
        List<ThemeApp> customThemes = ThemeDiskManager.getInstance().getCustomThemes(getContext());
        // Custom Themes Group
        List<ThemeGroup> result = new ArrayList<>();
        result.add(new ThemeGroup("Custom Keyboards", customThemes));
        // Wave Themes Group
        result.add(new ThemeGroup("Wave Keyboards", downloadedThemes));
        return result;
    }

    /**
     * Receives the server items with previews and rebuilds the grid data. It does nothing until
     * setupThemesRecyclerView has attached the adapter.
     */
    private void onRefreshDataComplete(List<AppAttrib> serverWithPreviews) {

        if (mThemesGrid.getAdapter() == null) {
            return;
        }

        // load the installed themes
        List<ThemeGroup> localGroups = loadInstalledAndCustomThemes();

        addServerPreviews(localGroups, serverWithPreviews);

        // Themes are flattened in group order, so custom themes come before downloaded ones in the
        // grid.
        List<ThemeApp> themes = new ArrayList<>();

        for (ThemeGroup group : localGroups) {
            themes.addAll(group.themes);
        }

        localThemesAdapter.setThemes(themes);
        // The change is only announced while resumed; otherwise it is deferred so onResume can
        // announce it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            localThemesAdapter.notifyDataSetChanged();
        } else {
            this.pendingListRefresh = true;
        }


    }

    /**
     * Asks the view model for the server items and rebuilds the list on the main thread with them.
     * The returned subscription is not kept, so each call starts a new request.
     */
    private void requestRefreshData() {
        mainViewModel.observeRecentApps()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        appAttribs -> onRefreshDataComplete(appAttribs),
                        throwable -> {
                            Log.e(TAG, "getThemesAll", throwable);
                            // On failure the local list is still built, just without server
                            // previews.
                            onRefreshDataComplete(Collections.<AppAttrib>emptyList());
                        });
    }

    /**
     * Starts the background toggle: a shared single-thread executor if the feature flag is on,
     * otherwise an AsyncTask. Both end in finishThemeSwitching on the main thread.
     */
    private void runMainThread() {
        Log.d(TAG, "runMainThread ");
        if (Config.THEME_SELECTION_EXECUTOR_SERVICE.isEnabled()) {
            new ToggleInputExecutor().execute(getActivity(),
                    preferences, handler);
        } else {
            new ToggleInput().execute();
        }
    }

    /**
     * Shows a carousel of wallpaper cards starting at wallpaperIndex and logs one "show" analytics
     * event. It returns false, leaving the container visible but empty, when the card group is
     * empty.
     */
    private boolean setUpCarouselWithWallpapers(List<AppAttrib> serverItems, int wallpaperIndex) {

        Log.d(TAG, "setUpCarouselWithThemes after trim " + serverItems.size() + " offset " + wallpaperIndex);

        FrameLayout carouselContainer =
                (FrameLayout) getView().findViewById(R.id.liveWallpaperCarouselContainer);

        carouselContainer.setVisibility(View.VISIBLE);
        DownloadCardGroup cardGroup = new DownloadCardGroup();
        // Each cover click logs a "click" analytics event and opens the live wallpaper detail with
        // the card's short name, marked as coming from the local screen.
        cardGroup.loadDownloadCards(getContext(), serverItems, new AppCard.CoverClickListener() {
            @Override
            public void onClickCover(AppCard card, int position) {


                Bundle eventBundle = new Bundle();
                eventBundle.putString("label", AnalyticsNames.WallpaperCarousel.LocalPlacement.LABEL);
                eventBundle.putString("shortname", card.getShortName());
                eventBundle.putString("action", "click");
                eventBundle.putString("place", "local");
                AnalyticsEvent.logEventWithParams(AnalyticsNames.WallpaperCarousel.EVENT, eventBundle);

                Log.d(TAG, "on Wallpaper click " + card.getShortName());
                Navigator.openLiveWallpaper(getContext(), card.getShortName(), BaseDetailFragment.DetailSource.LOCAL);
            }
        }, null);


        if (!cardGroup.isEmpty()) {
            cardGroup.setOffset(wallpaperIndex);
            View layout = cardGroup.getHelper().createView(carouselContainer, cardGroup);
            carouselContainer.addView(layout);
            cardGroup.getHelper().bindView(layout, cardGroup);

            Bundle eventBundle = new Bundle();
            eventBundle.putString("label", AnalyticsNames.WallpaperCarousel.LocalPlacement.LABEL);
            // The modulo keeps the logged item inside the list. For example, with 3 items and
            // offset 4, item 1 is logged.
            eventBundle.putString("shortname", serverItems.get(wallpaperIndex % serverItems.size()).shortname);
            eventBundle.putString("action", "show");
            eventBundle.putString("place", "local");
            AnalyticsEvent.logEventWithParams(AnalyticsNames.WallpaperCarousel.EVENT, eventBundle);
            return true;
        }
        return false;
    }


    /**
     * Decides whether to show the wallpaper carousel. It returns false during the first 24 hours
     * after install or when the wallpaper history is empty. Otherwise it offers wallpapers from
     * the history that are not installed yet.
     */
    private boolean setUpWallpapers() {
        try {
            // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
            int dayMs = 24 * 60 * 60 * 1000;
            boolean hasInstallFromFirstDay = System.currentTimeMillis() - UserActivity.getInstance(getContext()).getInstallDateMs() < dayMs;
            if (hasInstallFromFirstDay) {
                Log.d(TAG, "First day, no wallpapers :) ");
                return false;
            } else {
                WallpaperHistory wallpaperHistory = WallpaperHistory.load(getContext());
                if (wallpaperHistory.isEmpty()) {
                    Log.d(TAG, "setUpWallpapers empty history ");
                    return false;
                }

                List<AppAttrib> notInstalledWallpapers = new ArrayList<>();

                for (NotificationApp app : wallpaperHistory.getNotificationApps()) {
                    // A wallpaper counts as installed if the package "com.privolor.livewallpaper."
                    // plus its short name exists.
                    if (!AppUtils2.isPackageInstalled(getContext(), "com.privolor.livewallpaper." +
                            app.shortname)) {
                        AppAttrib appAt = new AppAttrib();
                        appAt.preview = appAt.cover = app.cover;
                        appAt.shortname = app.shortname;
                        notInstalledWallpapers.add(appAt);
                    }
                }

                // The history counter rotates the start card. For example, a count of 7 with 3
                // not-installed wallpapers starts at index 1. If every wallpaper is installed the
                // size is zero, the modulo throws, and the catch records it and returns false.
                int index = wallpaperHistory.getCounter(getContext()).getCount() % notInstalledWallpapers.size();
                return setUpCarouselWithWallpapers(notInstalledWallpapers, index);
            }

        } catch (Exception ex) {
            CrashLogger.recordException(ex);
        }
        return false;
    }

    /**
     * Must run before requestRefreshData, because onRefreshDataComplete returns early while the
     * grid has no adapter.
     */
    private void setupThemesRecyclerView() {
        localThemesAdapter = new LocalThemesAdapter(requireContext(),
                mLocalThemesItemListener);
        mThemesGrid.setAdapter(localThemesAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GRID_COLUMN_COUNT);
        mThemesGrid.setHasFixedSize(true);
        mThemesGrid.setLayoutManager(layoutManager);
    }

    /**
     * Handles grid actions: creating, deleting, installing and selecting themes.
     */
    private ThemeItemListener mLocalThemesItemListener = new ThemeItemListener() {
        @Override
        public void onCreateNewCustomTheme() {
            Log.d(TAG, "onCreateNewCustomTheme");

            // The editor opens only for an enabled and selected keyboard. A disabled keyboard
            // shows the activation dialog, and an enabled but unselected one posts
            // ActivationRequiredEvent.
            if (!ActivationStep.isKeyboardEnabled(getContext())) {
                ActivationDialog dialog = new ActivationDialog();
                dialog.show(getChildFragmentManager(), "ActivationDialog");
                return;
            }
            if (!ActivationStep.isKeyboardSelected(getContext())) {
                GlobalEventBus.getBus().post(new ActivationRequiredEvent());
                return;
            }
            Bundle eventBundle = new Bundle();
            eventBundle.putString("screen", TabNames.tabName(Tab.LOCAL_TAB));
            AnalyticsEvent.logEventWithParams("Click_CT_Button", eventBundle);

            Intent intent = new Intent(getContext(), ThemeEditorActivity.class);
            startActivity(intent);
        }

        @Override
        public void onDeleteCustomTheme(ThemeApp theme) {
            Log.d(TAG, "onDeleteCustomTheme");
            Navigator.confirmDeleteTheme(getContext(), theme);
        }

        @Override
        public void onInstallNewTheme() {
            Log.d(TAG, "onInstallNewTheme");

            Tab newTab = Tab.TOP_TAB;


            // Remote config chooses the target tab: "show_top_tab" true goes to the top tab, false
            // to the new tab.
            boolean newThemeAvailable = FirebaseRemoteConfig.getInstance().getBoolean("show_top_tab");

            if (!newThemeAvailable) {
                newTab = Tab.NEW_TAB;
            }

            GlobalEventBus.getBus().post(new ChangeTab(newTab));
            AnalyticsEvent.logCategorizedEvent("Click", "AddNewTheme", "FromLocal");
        }

        @Override
        public void onSelectTheme(ThemeApp theme) {
            Log.d(TAG, "onSelectTheme");
            // Delegates to switchTheme, which also checks activation and handles packaged themes.
            switchTheme(theme);
        }
    };

    @Override
    public void onDestroy() {
        // Releases the download helper created in onCreate.
        themeDownloadHelper.release();
        super.onDestroy();
    }

    @Subscribe
    public void on(ActivationStep.ActivationChangedEvent event) {
        if (StringUtils.isEmpty(pendingThemeSelectionPackage)) {
            return;
        }
        if (!ActivationStep.isKeyboardSelected(getContext())) {
            return;
        }
        switchTheme(pendingThemeSelectionPackage);
    }

    @Subscribe
    public void on(ApkStatusListener.PackageAddedEvent event) {
        Log.d(TAG, "on NewThemeDownloaded");
        requestRefreshData();
    }

    @Subscribe
    public void on(ApkStatusListener.ApkStatusEvent event) {
        Log.d(TAG, "on NewThemeInstalled");
        requestRefreshData();
    }

    @Subscribe
    public void on(ApkStatusListener.PackageRemovedEvent event) {
        Log.d(TAG, "on NewThemeSaved");
        requestRefreshData();
    }

    @Subscribe
    public void on(ChangeTab changeTab) {
        Log.d(TAG, "onChange " + changeTab.position);
        if (changeTab.packageName != null) {
            switchTheme(changeTab.packageName);
        }
        if (changeTab.showKeyboard) {
            Log.d(TAG, "showKeyboard");
            Context context = getContext();

            if (!ActivationStep.isKeyboardEnabled(context) || !ActivationStep.isKeyboardSelected(context)) {
                Toast.makeText(context, "Please select a keyboard", Toast.LENGTH_SHORT).show();
            } else {
                SoftKeyboardManager.getInstance().showKeyboard();
            }
        }
        requestRefreshData();
    }

    @Subscribe
    public void on(ThemeManager.ThemeChangedEvent themeChangedEvent) {
        Log.d(TAG, "on NewThemeSelected");
        requestRefreshData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Registration lasts from attach to detach, so bus events only reach the fragment in
            // that window; a failure to register is ignored.
            GlobalEventBus.getBus().register(this);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the activity's provider, so it is shared with the activity
        // rather than owned by this fragment.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        themeDownloadHelper = new ThemeDownloadHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set here because both toggle paths read preferences, and the handler must exist before a
        // switch finishes.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Any message triggers finishThemeSwitching; Toggler sends message 0 after the background
        // work.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                finishThemeSwitching();
            }
        };
        mScrollDirectionDetector = new ScrollEventPublisher();
        findViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ex) {
            // skip.. not registered
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // isPaused is only written here and in onResume; nothing in this class reads it.
        isPaused = true;

        FragmentActivity parent = getActivity();
        if (parent != null) {
            // The keyboard is hidden whenever the fragment pauses and an activity is still
            // attached.
            SoftKeyboardManager.getInstance().hideKeyboardFromWindow(parent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // Recovers a local-intent selection that was cut short. When a theme was requested, the
        // intent type is "local" and no switch is locked, it goes to the home screen, posts a
        // change to the local tab and clears the request. Here intentType becomes null, not the
        // empty string.
        if (AppState.getInstance().requestedThemeName != null &&
                "local".equalsIgnoreCase(AppState.getInstance().intentType) &&
                !AppState.getInstance().locked) {
            Navigator.postScreen(Screen.Home);
            GlobalEventBus.getBus().post(new ChangeTab(Tab.LOCAL_TAB));
            AppState.getInstance().requestedThemeName = null;
            AppState.getInstance().intentType = null;
            AppState.getInstance().visible = true;
        }

        // Completes a keyboard show deferred by finishThemeSwitching, only if the local tab is
        // still selected; the flag is cleared either way.
        if (popKeyboardAfterResume) {
            Log.d(TAG, "onResume - popKeyboardAfterResume");
            if (isLocalTabSelected()) {
                SoftKeyboardManager.getInstance().showKeyboard();
            }
            popKeyboardAfterResume = false;
        }
        if (pendingListRefresh) {
            pendingListRefresh = false;
            mThemesGrid.getAdapter().notifyDataSetChanged();
        }

        // Retries a theme left pending by activation checks or by a download that finished while
        // not resumed.
        if (StringUtils.isNotEmpty(pendingThemeSelectionPackage)) {
            switchTheme(pendingThemeSelectionPackage);
        }
    }

    @Subscribe
    public void onTabSelection(SelectedTabPosition position) {
        // Records the tab for isLocalTabSelected and canShowKeyboard.
        this.selectedTab = position.position;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached before the first refresh so the returned data is not dropped.
        setupThemesRecyclerView();
        requestRefreshData();
    }

    @Override
    public void onVisible() {
        // Logs a visibility analytics event each time the fragment becomes visible.
        AnalyticsEvent.logLiveWallpaper(false, "TabLocal", "none");
    }

    /**
     * AsyncTask path: pre-execute and post-execute run on the main thread and the toggle runs in
     * the background. As an inner class it reads the fragment's activity and preferences when it
     * runs.
     */
    public class ToggleInput extends AsyncTask<Integer, Void, ThemeApp> {
        private static final String TAG = "ToggleInput";

        @Override
        protected ThemeApp doInBackground(Integer... items) {
            return doToggleInBackground(getActivity(), preferences);
        }

        @Override
        protected void onPostExecute(ThemeApp currentTheme) {
            // The theme returned by the background step is ignored; finishThemeSwitching does the
            // remaining UI work.
            finishThemeSwitching();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            doTogglePreExecute(getActivity());
        }
    }

    /**
     * Executor path: the pre step runs on the caller's thread, then the toggle runs on one shared
     * background thread. The pool is static and created by the first instance, so every switch
     * runs one at a time in call order.
     */
    public static class ToggleInputExecutor {

        private static ExecutorService pool;

        public ToggleInputExecutor() {
            if (pool == null) {
                //only one thread
                pool = Executors.newSingleThreadExecutor();
            }

        }

        public void execute(Context context, SharedPreferences prefs, Handler handler) {
            doTogglePreExecute(context);
            // The pre-execute event is posted before queuing, so it comes before the background
            // work.
            pool.execute(new Toggler(context, prefs, handler));
        }

        private class Toggler implements Runnable {

            private final Context context;
            private final SharedPreferences preferences;
            private final Handler handler;

            public Toggler(Context context, SharedPreferences prefs, Handler handler) {
                this.context = context;
                this.preferences = prefs;
                this.handler = handler;
            }

            @Override
            public void run() {
                doToggleInBackground(context, preferences);
                // Returns to the main thread through the handler created in onCreateView; the
                // theme result is discarded.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Selects a theme by package name. It looks the name up in the freshly reloaded local groups
     * and does nothing for an empty name or when no theme matches. Clearing the pending package
     * first stops an earlier retry from repeating.
     */
    private void switchTheme(String packageName) {
        pendingThemeSelectionPackage = "";

        if (StringUtils.isEmpty(packageName)) {
            return;
        }

        List<ThemeGroup> groupList = loadInstalledAndCustomThemes();
        ThemeApp appTheme = null;
        for (ThemeGroup group : groupList) {
            for (ThemeApp theme : group.themes) {
                // The last match wins: a package's downloaded theme (listed after its installed
                // APK) over the APK, and one from "Wave Keyboards" over a custom one.
                if (packageName.equals(theme.packageName)) {
                    appTheme = theme;
                }
            }
        }

        if (appTheme != null) {
            switchTheme(appTheme);
        }
    }

    /**
     * Applies a theme once the keyboard is enabled and selected. Packaged themes are downloaded
     * first; for other themes it locks AppState, selects and announces the theme, then runs the
     * background toggle after the progress overlay reports back.
     */
    private void switchTheme(final ThemeApp theme) {
        CrashLogger.logBreadcrumb(TAG, "switchTheme");
        Log.d(TAG, "switchTheme");
        // A keyboard that is not enabled leaves a retry trail. intentType "local" is what the
        // onResume recovery checks, and the remembered package is retried once activation changes
        // or on resume.
        if (!ActivationStep.isKeyboardEnabled(getContext())) {
            Activity parent = getActivity();
            if (parent != null) {
                // The activity gets a blank intent, so any intent it held is dropped while the
                // activation dialog is shown.
                parent.setIntent(new Intent());
            }
            AppState.getInstance().intentType = "local";
            pendingThemeSelectionPackage = theme.packageName;
            ActivationDialog dialog = ActivationDialog.newInstance(true);
            dialog.show(getChildFragmentManager(), "ActivationDialog");
            return;
        }
        if (!ActivationStep.isKeyboardSelected(getContext())) {
            pendingThemeSelectionPackage = theme.packageName;
            GlobalEventBus.getBus().post(new ActivationRequiredEvent());
            return;
        }
        // Packaged themes are downloaded, and downloadThemeZipThenSwitch calls switchTheme again
        // by package name once the download succeeds.
        if (theme.isPackaged()) {
            // A download subscription that exists and reports false from isDisposed() means one is
            // already running, so repeated taps do nothing.
            boolean startedDownload = themeDownloadDisposable != null && !themeDownloadDisposable
                    .isDisposed();
            if (startedDownload) {
                return;
            }
            //Download zip of APK from server
            GlobalEventBus.getBus().post(new OverlayView.ProgressEvent(OverlayView.VisibilityType.Show).withSender(this));
            downloadThemeZipThenSwitch(theme.packageName);
        } else {
            pendingThemeSelectionPackage = "";

            if (SoftKeyboardManager.getInstance().isKeyboardVisible()) {
                SoftKeyboardManager.getInstance().hideKeyboard();
            }
            // A switch already in progress blocks this one; the lock is released one second after
            // doToggleOnPostExecute runs.
            if (AppState.getInstance().locked) {
                return;
            }
            AppState.getInstance().locked = true;

            Bundle eventBundle = new Bundle();
            eventBundle.putString("action", "APPLY_THEME");
            eventBundle.putString("theme", theme.packageName); // adding theme package name
            AnalyticsEvent.logEventWithParams("APPLY", eventBundle);

            ThemeManager.getInstance(getContext()).selectTheme(theme);
            AppState.getInstance().setActiveThemePackageName(theme.packageName);

            // The theme is selected and stored in AppState before the reset event is posted.
            GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
            // The toggle starts only from the progress overlay's callback, and through the view's
            // message queue. If the view is gone, nothing runs and AppState stays locked.
            GlobalEventBus.getBus().post(new OverlayView.ProgressEvent(OverlayView.VisibilityType.Show).withSender(this).withCallback(new ActionCallback() {
                @Override
                public void callback() {
                    View view = getView();
                    if (view != null) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runMainThread();
                            }
                        }, 0);
                    }
                }
            }));

        }
    }

    /**
     * Starts the internal download of the package, then follows the helper's status stream on the
     * main thread. Both success and error end the subscription, so a later packaged selection can
     * start a new download.
     */
    private void downloadThemeZipThenSwitch(String packageName) {
        themeDownloadHelper.downloadInternalTheme(packageName, false);

        themeDownloadDisposable = themeDownloadHelper.getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            switch (result.status) {
                                case ERROR:
                                    GlobalEventBus.getBus().post(new OverlayView.ProgressEvent(OverlayView.VisibilityType.Hide).withSender(this));
                                    themeDownloadDisposable.dispose();
                                    Toast.makeText(getContext(), R.string.error, Toast
                                            .LENGTH_LONG).show();
                                    break;
                                case SUCCESS:
                                    // we are in resumed state now
                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                        // The package is looked up again so the selection goes
                                        // through all activation checks once more.
                                        switchTheme(packageName);
                                    } else {
                                        // Not resumed: the switch is left for onResume to retry.
                                        pendingThemeSelectionPackage = packageName;
                                    }
                                    themeDownloadDisposable.dispose();
                                    break;
                                // Other statuses are ignored and the subscription stays active.
                                default:
                                    // Do nothing
                            }
                        },
                        throwable -> {
                            // A stream error is handled like an ERROR status: progress hidden,
                            // toast shown, subscription disposed.
                            Log.e(TAG, "switchTheme", throwable);
                            GlobalEventBus.getBus().post(new OverlayView.ProgressEvent(OverlayView.VisibilityType.Hide).withSender(this));
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                            themeDownloadDisposable.dispose();
                        });
    }

}

/*
 * Drives screen navigation across layered fragment containers, where each Screen supplies a
 * fragment class, a layer and an action-bar style. displayScreen clears the layers above the
 * target, skips screens that are already on top, and then replaces the MAIN fragment or adds a
 * CONTENT fragment. Attach, detach and back-stack events all resolve the current screen through
 * getTopScreen, then post action-bar, title and activation-step events on the global bus. Back
 * presses and incoming intents use the same top-screen lookup, and an intent can redirect to a
 * settings screen or a theme category.
 */
package com.privolor.keyboard.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.ActivationStep;
import com.privolor.navigation.ActionBarConfig;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.navigation.ScreenLayer;
import com.privolor.ui.fragment.DetailFragment;

import fragments.ActivationSteps;
import screens.BackPressHandler;
import app.callback.BundleProvider;
import titles.TitleProvider;

import events.ClearBackStackEvent;
import events.DrawerIndicatorEvent;
import events.DrawerLockEvent;
import events.FragmentAttachEvent;
import events.FragmentDetachEvent;
import events.NavigationIconEvent;
import events.TitleEvent;
import events.VisibilityEvent;

import java.util.HashMap;

import app.events.Subscribe;
import app.logging.CrashLogger;
import app.navigation.NavigationEvent;
import app.navigation.Navigator;
import app.util.GlobalEventBus;
import app.util.MediaUtils;

public class KeyboardFragmentStackManager extends FragmentStackManager {
    private static final String TAG = "FragmentStackManager";

    /**
     * Keys are the extra_fragment_name values that handleIntent can route. A name missing from
     * this map is not navigated to, but a ClearBackStackEvent is still posted for it.
     */
    private static HashMap<String, Screen> fragmentScreens = new HashMap<String, Screen>();

    static {
        fragmentScreens.put("SoundSettingFragment", Screen.SettingsSound);
        fragmentScreens.put("TabSettingFragment", Screen.SettingsCustomization);
        fragmentScreens.put("DictionaryFragment", Screen.SettingsInputLanguage);
        fragmentScreens.put("Settings", Screen.SettingsAdvanced);
        fragmentScreens.put("ThemeSelectionFragment", Screen.Home);
    }

    /**
     * Registering here as the back-stack listener is what makes onBackStackChanged run after each
     * back-stack change.
     */
    public KeyboardFragmentStackManager(Context context, Lifecycle lifecycle, FragmentManager fragmentManager) {
        super(context, lifecycle, fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.lifecycle = lifecycle;
        fragmentManager.addOnBackStackChangedListener(this);
    }

    private Context getContext() {
        return context;
    }

    /**
     * Each listed ActionBarConfig posts a fixed set of bus events, and any config not listed posts
     * nothing.
     */
    private void setActionBar(ActionBarConfig config) {
        Log.d(TAG, "setActionBar " + config);
        switch (config) {
            case NONE:
                GlobalEventBus.getBus().post(new NavigationIconEvent(false));
                break;
            case DRAWER:
                GlobalEventBus.getBus().post(new NavigationIconEvent(true));
                GlobalEventBus.getBus().post(new DrawerIndicatorEvent(false));
                break;
            case HOME_BUTTON:
                GlobalEventBus.getBus().post(new VisibilityEvent(true));
                break;
            default:
        }
    }

    private void setTitle(Fragment fragment) {
        String fragmentName;
        // The fragment name is used only for the log lines below.
        if (fragment == null) {
            fragmentName = null;
        } else {
            fragmentName = fragment.getClass().getSimpleName();
        }
        // A TitleProvider that returns an empty title posts no TitleEvent at all, while every
        // other fragment, null included, gets the app name.
        if (fragment instanceof TitleProvider) {
            String title = ((TitleProvider) fragment).provideTitle(getContext());
            if (!title.isEmpty()) {
                GlobalEventBus.getBus().post(new TitleEvent(title));
            }
            Log.d(TAG, "setTitle ITitleProvider " + fragmentName + " " + title);
        } else {
            GlobalEventBus.getBus().post(new TitleEvent(getContext().getResources().getString(R.string.app_name)));
            Log.d(TAG, "setTitle app_name " + fragmentName);
        }
    }

    @Override
    @Subscribe
    public void onFragmentAttach(FragmentAttachEvent event) {
        Fragment fragment = event.getFragment();
        // Fragments that Screen.forFragment does not map return early, so they change neither the
        // action bar nor the title.
        Screen screen = Screen.forFragment(fragment);
        if (screen == null) {
            return;
        }
        setActionBar(screen.getActionBarConfig());
        setTitle(fragment);
        Log.d(TAG, "On FragmentAttach " + screen);
        GlobalEventBus.getBus().post(new ActivationSteps(screen));
    }

    @Override
    @Subscribe
    public void onFragmentDetach(FragmentDetachEvent event) {
        // The detached fragment is already gone, so the action bar and title are restored from
        // whatever screen is now on top rather than from the event.
        Screen screen = getTopScreen();
        if (screen == null) {
            Log.d(TAG, "No visible screen after detatch, must be the last one ");
            return;
        }
        setActionBar(screen.getActionBarConfig());
        setTitle(screen.getFragment());
    }

    @Override
    public void onBackStackChanged() {
        Screen screen = getTopScreen();
        if (screen == null) {
            Log.d(TAG, "onBackStackChanged topScreen = " + screen);
            return;
        }
        Fragment fragment = screen.getFragment();
        // Lets a detail fragment react when the screen above it has been popped and it is showing
        // again.
        if (fragment instanceof DetailFragment) {
            ((DetailFragment) fragment).onReturnedToTop();
        }

        // An Activation screen that resurfaces after activation is complete navigates to Home, and
        // the ActivationSteps event below is still posted.
        if (Screen.Activation.equals(screen) && ActivationStep.isCompleted(getContext())) {
            Navigator.postScreen(Screen.Home);
        }
        GlobalEventBus.getBus().post(new ActivationSteps(screen));
    }

    @Override
    public void closeFragmentsToLayer(ScreenLayer layer) {
        Log.d(TAG, "closeAllFragmentsToLayer " + layer);
        // Walks the layers from the last declared value toward the first and stops before reaching
        // the given layer, so that layer and the ones declared before it stay untouched. Passing
        // null walks every layer. For example, with layers declared A, B, C, passing B closes only
        // C.
        for (int i = ScreenLayer.values().length - 1; i >= 0; i--) {
            ScreenLayer screenLayer =  ScreenLayer.values()[i];
            if (screenLayer.equals(layer)) {
                break;
            }
            Fragment existingMainFragment = fragmentManager.findFragmentById(screenLayer.getContainerId());
            // CONTENT is handled through the back stack, and only when the stack has entries. Any
            // other layer acts on the fragment found in its own container.
            if (ScreenLayer.CONTENT.equals(screenLayer)) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.d1(null, 1);
                }
            } else if (existingMainFragment != null) {
                fragmentManager.beginTransaction().p(existingMainFragment).j();
            }
        }
    }

    @Override
    public boolean displayScreen(Screen screen, Bundle bundle, boolean bypassLock) {
        ScreenLayer layer = screen.getLayer();
        if (bypassLock) {
            return false;
        }
        // A MAIN screen first clears the layers above MAIN. If the same screen already sits in
        // MAIN, that clearing is all that happens and false is returned. With no MAIN fragment
        // present, every layer is cleared via null.
        if (ScreenLayer.MAIN.equals(layer)) {
            Fragment existingMainFragment = fragmentManager.findFragmentById(ScreenLayer.MAIN.getContainerId());
            if (existingMainFragment != null){
                Log.d(TAG, "existingMainFragment " + existingMainFragment.getClass().getSimpleName());
                if (screen.equals(Screen.forFragment(existingMainFragment))) {
                    closeFragmentsToLayer(ScreenLayer.MAIN);
                    return false;
                }
                closeFragmentsToLayer(ScreenLayer.MAIN);
            } else {
                closeFragmentsToLayer(null);
            }
        }
        Screen topScreen = getTopScreen();
        Log.d(TAG, "topScreen " + topScreen);
        // DetailTheme can be reopened with different arguments, so it is compared by bundle
        // contents. Any other screen already on top is not shown a second time.
        if (Screen.DetailTheme.equals(topScreen)) {
            Fragment existingFragment = topScreen.getFragment();
            // Keep the current theme details if they show the same arguments
            if (existingFragment != null && MediaUtils.bundlesEqual(existingFragment.getArguments(), bundle))
                return false;
        } else if (topScreen != null) {
            if (topScreen.equals(screen) ) return false;
        }

        Log.d(TAG, "displayScreen locking drawer " + (screen.getActionBarConfig() != ActionBarConfig.DRAWER));
        // The drawer is locked for every screen whose action bar is not DRAWER. The event is
        // posted before the fragment is created.
        GlobalEventBus.getBus().post(new DrawerLockEvent(screen.getActionBarConfig() != ActionBarConfig.DRAWER));

        Fragment fragment;
        try {
            // The fragment is built reflectively, which needs an accessible no-argument
            // constructor. On failure the error is printed and reported, and false is returned
            // without touching the fragment manager.
            fragment = (Fragment) screen.getFragmentClass().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            CrashLogger.recordException(e);
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            CrashLogger.recordException(e);
            return false;
        }

        // A null bundle leaves the arguments unset, so the new fragment sees getArguments() return
        // null.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        // Only CONTENT gets a back-stack entry named after the screen, which is what later back
        // presses pop. An IllegalStateException on the CONTENT commit is logged, and the method
        // returns false.
        switch (layer) {
            case MAIN:
                fragmentManager.beginTransaction().r(screen.getLayer().getContainerId(), fragment, screen.name()).j();
                break;
            case CONTENT:
                FragmentTransaction trans = fragmentManager.beginTransaction();
                applyAnimations(trans, bundle);
                trans.c(screen.getLayer().getContainerId(), fragment, screen.name());
                try {
                    trans.addToBackStack(screen.name());
                    trans.i();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "displayScreen - commit CONTENT transaction", e);
                    return false;
                }
                break;
            default:
                // A layer other than MAIN or CONTENT is unsupported and throws instead of being
                // silently ignored.
                throw new RuntimeException(" what layer is this? " + screen.getLayer());
        }

        return true;
    }

    @Override
    public boolean displayScreen(Screen screen, boolean bypassLock) {
        return displayScreen(screen, null, bypassLock);
    }

    @Override
    @Subscribe
    public void onTopScreenRequest(TopScreenRequest request) {
        // Replies through the request's callback with the current top screen, which may be null.
        request.callback.onResult(getTopScreen());
    }

    @Override
    protected String getAppName() {
        return getContext().getResources().getString(R.string.app_name);
    }

    @Override
    public Screen getTopScreen() {
        // Later layers count as higher, so the first non-empty container found from the end wins.
        // CONTENT is skipped while the back stack is empty, so a fragment left in its container
        // without an entry does not count as on top.
        for(int i =  ScreenLayer.values().length - 1; i >= 0; i--){
            ScreenLayer layer = ScreenLayer.values()[i];
            if(ScreenLayer.CONTENT.equals(layer) && fragmentManager.getBackStackEntryCount() == 0) continue;
            Fragment fragment = fragmentManager.findFragmentById(layer.getContainerId());
            if (fragment != null) {
                try {
                    Screen screen;
                    // If forFragment returns null, setFragment throws and the exception is caught.
                    // Any such failure simply moves the search down one layer.
                    screen = Screen.forFragment(fragment);
                    // The Screen value holds a reference to the live fragment, which is why the
                    // back-press paths reset it to null.
                    screen.setFragment(fragment);
                    return screen;
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    @Override
    protected boolean shouldExitOnBackPressed(Fragment fragment) {
        Bundle bundle = fragment.getArguments();
        // Only an explicit exitOnBackPressed argument opts a fragment in; a missing key means
        // false.
        if (bundle != null && bundle.containsKey("exitOnBackPressed")) {
            return bundle.getBoolean("exitOnBackPressed");
        }
        return false;
    }

    /**
     * With no top screen, or an opted-in fragment, the result is Exit. A CONTENT BackPressHandler
     * decides for itself. If it does not intercept, the content fragment is popped and the press
     * is Consumed. Activation on MAIN exits, and any other MAIN screen falls through to None.
     */
    @Override
    public BackPressedResult handleBackPressed() {
        Screen topScreen = getTopScreen();
        if (topScreen == null || shouldExitOnBackPressed(topScreen.getFragment())) {
            return BackPressedResult.Exit;
        }
        switch (topScreen.getLayer()) {
            case CONTENT:
                final Runnable popContentFragment = new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.b1();
                    }
                };

                if (topScreen.getFragment() instanceof BackPressHandler) {
                    final BackPressHandler backPressHandler = (BackPressHandler) topScreen.getFragment();
                    if (backPressHandler.interceptsBackPress()) {
                        backPressHandler.onBackPressed(popContentFragment);
                    } else {
                        popContentFragment.run();
                    }
                } else {
                    popContentFragment.run();
                }
                // Drops the Screen's fragment reference as soon as the press is handed off, even
                // when a BackPressHandler pops the fragment later.
                topScreen.setFragment(null);
                return BackPressedResult.Consumed;
            case MAIN:
                if (Screen.Activation.equals(topScreen)) {
                    topScreen.setFragment(null);
                    return BackPressedResult.Exit;
                }
            default:
                return BackPressedResult.None;
        }
    }

    @Override
    public void destroy(){
        // Only the context is released. Methods that read it, such as getAppName and setTitle,
        // must not run after destroy.
        context = null;
    }

    @Override
    public void onBackPressed() {
        getTopScreen();
        // handleBackPressed is reached only when the back stack is empty.
        if (fragmentManager.getBackStackEntryCount() > 0){
            fragmentManager.b1();
        } else{
            handleBackPressed();
        }
    }

    @Override
    public boolean handleIntent(Intent intent, Context context) {
        // Activation state is refreshed for every intent, including a null one, before any routing
        // happens.
        ActivationStep.update(context);
        if (intent != null) {
            String targetFragment = intent.getStringExtra("extra_fragment_name");
            if (targetFragment != null) {
                // Any fragment name, known or not, clears the back stack before the lookup.
                GlobalEventBus.getBus().post(new ClearBackStackEvent());
                if (fragmentScreens.get(targetFragment) != null) {
                    Navigator.postNavigationEvent(new NavigationEvent(fragmentScreens.get(targetFragment), new BundleProvider() {
                        @Override
                        public Bundle provideBundle(Bundle bundle) {
                            return new Bundle();
                        }
                    }));
                    // A known fragment name takes priority over a category extra in the same
                    // intent.
                    return true;
                }
            }
            // Reached when no fragment name matched the map; a category extra opens that
            // category's themes.
            String category = intent.getStringExtra("category");
            if (category != null) {
                Navigator.openCategoryThemes(category);
                return true;
            }
        }
        // Returning false tells the caller that the intent was not routed.
        return false;
    }
}

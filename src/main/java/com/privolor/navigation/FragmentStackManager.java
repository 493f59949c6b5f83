package com.privolor.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseDetailFragment;

import app.events.Produce;

import events.ActionBarEvent;
import events.DrawerIndicatorEvent;
import events.DrawerLockEvent;
import events.FragmentAttachEvent;
import events.FragmentDetachEvent;
import events.TitleEvent;
import events.VisibilityEvent;

import fragments.ActivationSteps;
import fragments.BackInterceptor;
import titles.TitleProvider;

import app.logging.CrashLogger;

import app.util.Callback2;
import app.util.GlobalEventBus;
import app.util.MediaUtils;

/**
 * This class manages transitions between fragments, checking if fragments can or can't be applied,
 * and making transactions between fragments.
 *
 * It has to be managed manually to not leak any context.
 */
@SuppressWarnings("checkstyle:finalclass")
public class FragmentStackManager implements LifecycleObserver, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "FragmentStackManager";

    public static class EmptyMarker {

    }
    protected FragmentManager fragmentManager;
    /* used to resolve titles */
    protected Context context;
    protected Lifecycle lifecycle;

    /**
     * Registers with the lifecycle first, through the one-argument constructor, then with
     * fragmentManager. Titles need context and stack queries need fragmentManager, so both must be
     * non-null.
     */
    public FragmentStackManager(Context context, Lifecycle lifecycle, FragmentManager fragmentManager) {
        this(lifecycle);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.fragmentManager.addOnBackStackChangedListener(this);
        // A screen on the CONTENT layer covers the screens below it, unless its layout gives it a background.
        this.fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f.getId() == ScreenLayer.CONTENT.getContainerId() && v.getBackground() == null) {
                    v.setBackgroundResource(R.color.white);
                }
            }
        }, false);
    }

    /**
     * On its own this leaves fragmentManager and context null. Every method that touches the stack
     * or titles needs them set first.
     */
    public FragmentStackManager(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;

        this.lifecycle.addObserver(this);
    }

    /**
     * Bus errors are logged and swallowed, so a repeated or missing registration can't crash a
     * lifecycle callback.
     */
    private void unregisterEventListeners() {
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregisterEventListeners", e);
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * Bus errors are logged and swallowed, so a repeated registration can't crash ON_START.
     */
    private void registerEventListeners() {
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
            Log.e(TAG, "registerEventListeners", e);
        }
    }

    /**
     * IGNORE, and any other value, posts nothing. HOME_BUTTON posts only a VisibilityEvent, so
     * ActionBarEvent stays as the previous screen left it.
     */
    private void setActionBar(ActionBarConfig config) {
        Log.d(TAG, "setActionBar " + config);
        switch (config) {
            case NONE:
                GlobalEventBus.getBus().post(new ActionBarEvent(false));
                break;

            case DRAWER:
                GlobalEventBus.getBus().post(new ActionBarEvent(true));
                GlobalEventBus.getBus().post(new DrawerIndicatorEvent(false));
                break;

            case HOME_BUTTON:
                GlobalEventBus.getBus().post(new VisibilityEvent(true));
                break;

            default:
                break;
        }

    }

    /**
     * The title comes from the fragment if it is a TitleProvider, otherwise it is the app name.
     * Both paths read context, so this can't run after destroy().
     */
    private void setTitle(Fragment fragment) {
        String className = fragment.getClass().getSimpleName();
        boolean isTitleProvider = fragment instanceof TitleProvider;
        Log.d(TAG, "setTitle " + className + " isTitleProvider " + isTitleProvider + " ");
        if (isTitleProvider) {
            TitleProvider titledFragment = (TitleProvider) fragment;
            GlobalEventBus.getBus().post(new TitleEvent(titledFragment.provideTitle(getContext())));
        } else {
            GlobalEventBus.getBus().post(new TitleEvent(getAppName()));
        }
    }


    /**
     * A fragment with no Screen entry is ignored entirely: no action bar, title or ActivationSteps
     * update.
     */
    @Produce
    public void On(FragmentAttachEvent e) {
        Fragment fragment = e.getFragment();
        Screen screen = Screen.forFragment(fragment);
        if (screen == null) {
            return;
        }
        setActionBar(screen.getActionBarConfig());
        setTitle(fragment);
        Log.d(TAG, "On FragmentAttach " + screen);
        GlobalEventBus.getBus().post(new ActivationSteps(screen));
    }

    @Produce
    public void On(FragmentDetachEvent e) {
        //need to update the action bar with whatever is visible after finishing a fragment
        Screen topScreen = getTopScreen();
        // Null when no layer holds a fragment. The bar and title are then left as they were.
        if (topScreen == null) {
            Log.d(TAG, "No visible screen after detatch, must be the last one ");
            return;
        }
        setActionBar(topScreen.getActionBarConfig());
        setTitle(topScreen.getFragment());
    }

    /**
     * Runs after every stack change, pops included. A BaseDetailFragment now on top is told it
     * returned, and ActivationSteps is posted again for whatever is on top.
     */
    @Override
    public void onBackStackChanged() {
        Screen topScreen = getTopScreen();
        if (topScreen == null) {
            Log.d(TAG, "onBackStackChanged topScreen = " + topScreen);
            return;
        }
        Fragment fragment = topScreen.getFragment();
        if (fragment instanceof BaseDetailFragment) {
            ((BaseDetailFragment) fragment).onReturnedToTop();
        }
        GlobalEventBus.getBus().post(new ActivationSteps(topScreen));
    }

    /**
     * Only the presence of a key counts, not its value. If both keys are set, the right-slide pair
     * wins because it is applied last.
     */
    protected void applyAnimations(FragmentTransaction transaction, Bundle bundle) {
        if (bundle != null && bundle.containsKey("slide_in_left")) {
            Log.d(TAG, "setCustomAnimations left");
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }
        if (bundle != null && bundle.containsKey("slide_in_right")) {
            Log.d(TAG, "setCustomAnimations right");
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }


    /**
     * Clears layers from the last ScreenLayer constant downward and stops before layerToStop,
     * which is kept. With MAIN only CONTENT is cleared; with null CONTENT is cleared and then
     * MAIN.
     */
    public void closeFragmentsToLayer(ScreenLayer layerToStop) {
        Log.d(TAG, "closeAllFragmentsToLayer " + layerToStop);
        for (int x = ScreenLayer.values().length - 1; x >= 0; x--) {
            ScreenLayer layer = ScreenLayer.values()[x];
            if (layer.equals(layerToStop)) {
                break;
            }
            // A failure on one layer is recorded, and the loop goes on to the next layer.
            try {
                Fragment existingFragment = fragmentManager.findFragmentById(layer.getContainerId());
                if (ScreenLayer.CONTENT.equals(layer)) {
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } else {
                    if (existingFragment != null) {
                        fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
                    }
                }
            } catch (IllegalStateException e) {
                CrashLogger.recordException(e);
            }
        }
    }

    /**
     * Displays a screen unless it is already on top. If the detail screen is on top with
     * different arguments, the fragments above the MAIN layer are closed first.
     *
     * @param screen        screen with the fragment with a desired state that you want to go to
     * @param desiredBundle arguments to the fragment, null if there are not any
     * @param closeAll      if set, nothing is displayed
     * @return true if a new fragment was shown
     */
    public boolean displayScreen(Screen screen, Bundle desiredBundle, boolean closeAll) {
        // screen must be non-null, because it is read before closeAll is checked.
        ScreenLayer desiredLayer = screen.getLayer();
        if (closeAll) {
            return false;
        }

        if (ScreenLayer.MAIN.equals(desiredLayer)) {
            //make sure initial screen has not been cleared, if so, then it needs to be configured...
            Fragment existingMainFragment = fragmentManager.findFragmentById(ScreenLayer.MAIN.getContainerId());
            if (existingMainFragment != null) {
                Log.d(TAG, "existingMainFragment " + existingMainFragment.getClass().getSimpleName());
                // if the existing fragment is the same type as the requested screen, only close the screens above it
                if (screen.equals(Screen.forFragment(existingMainFragment))) {
                    // Returns false here even if desiredBundle differs from the arguments of the
                    // fragment already shown.
                    closeFragmentsToLayer(ScreenLayer.MAIN);
                    return false;
                }
                closeFragmentsToLayer(ScreenLayer.MAIN);
            } else {
                // There is no MAIN fragment, so every layer, CONTENT included, is cleared before
                // the new one is added.
                closeFragmentsToLayer(null);
            }
        }
        // Read after any clearing above, so a MAIN request sees only what survived.
        Screen topScreen = getTopScreen();
        // DetailTheme is compared by its arguments, not only by type. A different bundle clears
        // CONTENT, and then the requested screen is shown, whatever it is.
        if (Screen.DetailTheme.equals(topScreen)) {
            Fragment topFragment = topScreen.getFragment();
            if (topFragment != null && MediaUtils.bundlesEqual(topFragment.getArguments(), desiredBundle)) {
                //be safe, only if the top fragment uses the same bundle arguments and has the right class
                return false;
            }
            closeFragmentsToLayer(ScreenLayer.MAIN);
        } else if (topScreen != null && topScreen.equals(screen)) {
            return false;
        }

        Log.d(TAG, "displayScreen locking drawer " + (screen.getActionBarConfig() != ActionBarConfig.DRAWER));
        // The drawer is locked for every screen that isn't DRAWER. This is posted before
        // instantiation, so the lock stays even when instantiation fails and false is returned.
        GlobalEventBus.getBus().post(new DrawerLockEvent(screen.getActionBarConfig() != ActionBarConfig.DRAWER));

        Fragment newFragment;
        // Needs a non-null getFragmentClass() and a public no-argument constructor. Either checked
        // exception is recorded and returns false.
        try {
            newFragment = (Fragment) screen.getFragmentClass().newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
            CrashLogger.recordException(e1);
            return false;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            CrashLogger.recordException(e1);
            return false;
        }

        // With a null bundle the fragment has no arguments, so shouldExitOnBackPressed returns
        // false for it.
        if (desiredBundle != null) {
            newFragment.setArguments(desiredBundle);
        }

        // Only CONTENT transactions get applyAnimations.
        switch (desiredLayer) {
            case MAIN:
                fragmentManager.beginTransaction()
                        .replace(screen.getLayer().getContainerId(), newFragment, screen.name())
                        .commitAllowingStateLoss();
                break;
            case CONTENT:
                FragmentTransaction trans = fragmentManager.beginTransaction();
                applyAnimations(trans, desiredBundle);
                trans.add(screen.getLayer().getContainerId(), newFragment, screen.name());
                // A failure here is recorded, and the method returns false.
                try {
                    trans.addToBackStack(screen.name());
                    trans.commit();
                } catch (IllegalStateException e) {
                    CrashLogger.recordException(e);
                    return false;
                }
                break;
            default:
                // Reached only if a ScreenLayer constant is added without a case here.
                throw new RuntimeException(" what layer is this? " + screen.getLayer());
        }
        return true;
    }

    /**
     * Version without a bundle argument
     */
    public boolean displayScreen(Screen screen, boolean closeAll) {
        return displayScreen(screen, null, closeAll);
    }

    @Produce
    public void on(FragmentStackManager.TopScreenRequest request) {
        request.callback.onResult(getTopScreen());
    }

    /**
     * Posted by a screen's own close or back button: the screen on top closes as on back.
     */
    @Produce
    public void on(EmptyMarker marker) {
        onBackPressed();
    }

    /**
     * Bus events reach this object only between ON_START and ON_STOP.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        registerEventListeners();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        unregisterEventListeners();
    }

    protected String getAppName() {
        return getContext().getResources().getString(R.string.app_name_live_wallpaper);
    }

    /**
     * Gets the latest visible fragment in the ScreenLayers priority.
     * It prioritizes the Content layer over the Main layer.
     * The Content layer is only considered if the back stack has entries.
     */
    public Screen getTopScreen() {
        // Traverse starting at the top-most layer
        for (int i = ScreenLayer.values().length - 1; i >= 0; i--) {
            ScreenLayer layer = ScreenLayer.values()[i];
            // skip the content layer if the back stack is empty
            if (layer != ScreenLayer.CONTENT || this.fragmentManager.getBackStackEntryCount() != 0) {
                // Get fragment from current layer and stop if one is found
                Fragment existingFragment = this.fragmentManager.findFragmentById(layer.getContainerId());
                if (existingFragment != null) {
                    // Assumes every fragment found has a Screen entry. The returned constant is
                    // shared, so setFragment overwrites its fragment for every caller.
                    Screen topScreen = Screen.forFragment(existingFragment);
                    topScreen.setFragment(existingFragment);
                    return topScreen;
                }
            }
        }

        return null;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    public boolean isBackStackEmpty() {
        return fragmentManager.getBackStackEntryCount() == 0;
    }

    /**
     * Override this method to modify the behaviour for determining if the app should exit on backPressed()
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean shouldExitOnBackPressed(Fragment fragment) {
        // Only an explicit true under exitOnBackPressed exits. A missing key or no arguments gives
        // false.
        Bundle bundle = fragment.getArguments();
        if (bundle != null && bundle.containsKey("exitOnBackPressed")) {
            return bundle.getBoolean("exitOnBackPressed");
        }
        return false;
    }

    public static enum BackPressedResult {
        /**
         * We handled the event, don't do anything else
         */
        Consumed,
        /**
         * the app should exit
         */
        Exit,
        /**
         * we didn't do anything
         */
        None
    }

    /**
     * Handles a back press depending on the top screen.
     *
     * @return whether the push on the back button was handled or not
     * @see #onBackPressed()
     */
    public BackPressedResult handleBackPressed() {
        // Expects some layer to show a fragment, because topScreen is dereferenced without a null
        // check.
        Screen topScreen = this.getTopScreen();
        if (shouldExitOnBackPressed(topScreen.getFragment())) {
            return BackPressedResult.Exit;
        }
        switch (topScreen.getLayer()) {
            case CONTENT:
                // typically the behaviour is to pop the back stack, but some fragments intercept back,
                // so they get this task to run when they are done
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.popBackStack();
                    }
                };

                // if the current fragment is an interceptor start processing here.
                if (topScreen.getFragment() instanceof BackInterceptor) {
                    BackInterceptor interceptor = (BackInterceptor) topScreen.getFragment();

                    // An intercepting fragment decides whether and when r runs; otherwise r runs now.
                    // Consumed is returned either way.
                    if (interceptor.isInterceptingBack()) {
                        interceptor.interceptBack(r); // communicate to the fragment to use the runnable if it proceeds
                    } else {
                        r.run();
                    }
                } else {
                    // the fragment doesn't handle back, just pop the stack.
                    r.run();
                }
                return BackPressedResult.Consumed;
            case MAIN:
                // Only Activation exits from MAIN. Other MAIN screens return None.
                if (topScreen.equals(Screen.Activation)) {
                    return BackPressedResult.Exit;
                }
                break;
            default:
        }

        return BackPressedResult.None;
    }

    /**
     * Drops context, so any later title update that needs it will fail. Unregister errors are
     * ignored.
     */
    public void destroy() {
        Log.d(TAG, "onDestroy");
        context = null;
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * Pops the back stack, or lets the top screen handle the back press if the stack is empty.
     *
     * @see #handleBackPressed()
     */
    public void onBackPressed() {
        // The result is unused, but the call refreshes the fragment stored on the top Screen
        // constant.
        this.getTopScreen();
        // When getBackStackEntryCount() is positive, popBackStack() runs directly, and neither BackInterceptor nor
        // exitOnBackPressed is consulted. Otherwise the result of handleBackPressed is discarded.
        if (this.fragmentManager.getBackStackEntryCount() > 0) {
            this.fragmentManager.popBackStack();
        } else {
            this.handleBackPressed();
        }
    }

    /**
     * Shows the Home screen for any non-null intent.
     */
    @SuppressWarnings({"WeakerAccess", "SameReturnValue", "UnusedParameters"})
    public boolean handleIntent(Intent intent, Context context) {
        // Neither the intent's contents nor the context argument are read; any non-null intent
        // requests Home.
        if (intent != null) {
            return this.displayScreen(Screen.Home, false);
        }
        return false;
    }

    /**
     * Answered by on(TopScreenRequest) when delivered by the bus; the callback may receive null.
     */
    public static class TopScreenRequest {

        public TopScreenRequest(Callback2<Screen> cb) {
            this.callback = cb;
        }

        public Callback2<Screen> callback;
    }
}

/*
 * Catalogs the app's screens: each constant binds a fragment class to a ScreenLayer plus action
 * bar, floating button and bottom navigation settings. FragmentStackManager reads these settings
 * to choose how to commit a fragment and what to post on the event bus. A static map built once at
 * class initialization turns a live fragment back into its constant. Constants also carry mutable
 * state, the last fragment found and an overridable action bar setting; this state is shared
 * process-wide because each enum constant is a single instance.
 */
package com.privolor.navigation;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.privolor.livewallpaper.preview.WallpaperPreviewFragment;
import com.privolor.premium.trial.TrialOffersFragment;
import com.privolor.ui.fragment.ActivationFragmentRedesign;
import com.privolor.ui.fragment.CategoryListFragment;
import com.privolor.ui.fragment.FragmentCategory;
import com.privolor.ui.fragment.FragmentLocal;
import com.privolor.ui.fragment.InputLanguageFragment;
import com.privolor.ui.fragment.LanguagesDictionariesFragment;
import com.privolor.ui.fragment.MyDataFragment;
import com.privolor.ui.fragment.SplashScreenFragment;
import com.privolor.ui.fragment.TrialIntroductionFragment;

import app.explore.ExploreFragment;
import trial.popup.TrialEndedFragment;
import app.zalnovex.KeyboardCarouselFragment;
import app.zalnovex.ZalnoVexFragment;
import app.zalnovex.VideoCarouselFragment;
import app.wallpaper2.HomeFragment;
import app.wallpaper2.KeyboardWpPairCarouselFragment;
import app.wallpaper2.WallpapersCarouselFragment;

import java.util.HashMap;

public enum Screen {

    /**
     * Constants given a class name string are resolved by reflection while the enum initializes;
     * if the name cannot be found, fragmentClass stays null.
     */
    InteractiveInterstitialJelly("com.privolor.ui.fragment.InteractiveInterstitialJellyFragment", ScreenLayer.CONTENT, ActionBarConfig.IGNORE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    Splash(SplashScreenFragment.class, ScreenLayer.MAIN, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE,BottomNavConfig.HIDE),
    TrialIntroduction(TrialIntroductionFragment.class, ScreenLayer.MAIN, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    TrialOffersPopup(TrialOffersFragment.class, ScreenLayer.CONTENT, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    TrialEndedPopup(TrialEndedFragment.class, ScreenLayer.CONTENT, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    /**
     * Because Activation sits on MAIN, FragmentStackManager.handleBackPressed returns Exit when it
     * is the top screen.
     */
    Activation(ActivationFragmentRedesign.class, ScreenLayer.MAIN, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    CategoryNames(CategoryListFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.SHOW, BottomNavConfig.SHOW),
    CategoryThemes(FragmentCategory.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.SHOW, BottomNavConfig.SHOW),
    /**
     * displayScreen special-cases DetailTheme: if it is on top with equal arguments, nothing is
     * shown; otherwise the layers above MAIN are closed before the new fragment is added.
     */
    DetailTheme(KeyboardCarouselFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    KeyboardWallpaperPairCarousel(KeyboardWpPairCarouselFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),

    /** deep levels */

    SettingsCustomization("com.privolor.ui.fragment.SettingsViewPagerFragment", ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    SettingsAnimation("com.privolor.ui.fragment.AnimationFragment", ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    SettingsSound("com.privolor.ui.fragment.SoundSettingFragment", ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    SettingsLanguagesDictionaries(LanguagesDictionariesFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    SettingsInputLanguage(InputLanguageFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    SettingsAdvanced("com.privolor.ui.fragment.SettingsFragmentSupport", ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    /**
     * PresentDialog is a CONTENT screen with DRAWER, so displayScreen posts DrawerLockEvent(false)
     * for it and the drawer stays unlocked; every non-DRAWER screen gets true.
     */
    PresentDialog("com.privolor.ui.fragment.GiftFragment", ScreenLayer.CONTENT, ActionBarConfig.DRAWER, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    MainShop("com.privolor.ui.fragment.FragmentShop2", ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    MyData(MyDataFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),

    /**
     * Being on MAIN, this screen replaces whatever is in the main container, after displayScreen
     * closes the layers above.
     */
    ZalnoVex(ZalnoVexFragment.class, ScreenLayer.MAIN, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
    HomeWallpapers(VideoCarouselFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),

    /** Top level screens, these are on the MAIN layer and use the drawer */
    Home(HomeFragment.class, ScreenLayer.MAIN, ActionBarConfig.DRAWER, FloatingActionButtonConfig.SHOW, BottomNavConfig.SHOW),
    /**
     * DRAWER screens make setActionBar post ActionBarEvent(true) and DrawerIndicatorEvent(false).
     */
    Search(ExploreFragment.class, ScreenLayer.MAIN, ActionBarConfig.DRAWER, FloatingActionButtonConfig.SHOW, BottomNavConfig.SHOW),
    Saved(FragmentLocal.class, ScreenLayer.MAIN, ActionBarConfig.DRAWER, FloatingActionButtonConfig.SHOW, BottomNavConfig.SHOW),

    WallpapersCarousel(WallpapersCarouselFragment.class, ScreenLayer.CONTENT, ActionBarConfig.HOME_BUTTON, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE),
  /** Live wallpapers */
    WallpaperPreview(WallpaperPreviewFragment.class, ScreenLayer.CONTENT, ActionBarConfig.NONE, FloatingActionButtonConfig.HIDE, BottomNavConfig.HIDE);

    /**
     * Keyed by fragment class; if two constants shared a class, put would overwrite, so the
     * later-declared constant wins. Screens whose class failed to resolve all go under the null
     * key.
     */
    @SuppressWarnings("WeakerAccess")
	public static HashMap<Class, Screen> screensByClass = new HashMap<>();
    
    static {
        // Static initializers run after every constant is constructed, so each getFragmentClass
        // here already holds its resolved class or null.
        for (Screen screen : Screen.values()) {
            screensByClass.put(screen.getFragmentClass(), screen);
        }
    }

    /**
     * Matches the exact runtime class only, so a subclass of a registered fragment returns null; a
     * null fragment returns null as well.
     */
    public static Screen forFragment(Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        // getClass is never null, so screens under the null key are never returned here.
        return screensByClass.get(fragment.getClass());
    }

    /**
     * Class.forName also initializes the named class; a ClassNotFoundException is only logged, and
     * construction continues with the other fields set.
     */
    Screen(String className, ScreenLayer layer, ActionBarConfig actionBarConfig, FloatingActionButtonConfig floatingActionButtonConfig, BottomNavConfig bottomNavConfig) {
        try {
            this.fragmentClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e("Screen", "Constructor", e);
        }
        this.layer = layer;
        this.actionBarConfig = actionBarConfig;
        this.floatingActionButtonConfig = floatingActionButtonConfig;
        this.bottomNavConfig = bottomNavConfig;
    }


    Screen(Class<? extends Fragment> fragmentClass, ScreenLayer layer, ActionBarConfig actionBarConfig, FloatingActionButtonConfig floatingActionButtonConfig, BottomNavConfig bottomNavConfig) {
        this.fragmentClass = fragmentClass;
        this.layer = layer;
        this.actionBarConfig = actionBarConfig;
        this.floatingActionButtonConfig = floatingActionButtonConfig;
        this.bottomNavConfig = bottomNavConfig;
    }

    public ActionBarConfig getActionBarConfig() {
        return actionBarConfig;
    }

    public BottomNavConfig getBottomNavConfig() {
        return bottomNavConfig;
    }

    public FloatingActionButtonConfig getFloatingActionButtonConfig() {
        return floatingActionButtonConfig;
    }

    /**
     * Raw Class type; displayScreen casts the result of newInstance to Fragment.
     */
    public Class getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Mutates the shared constant, so the new value persists for every later reader until set
     * again; returns this so calls can be chained.
     */
    public Screen setActionBarConfig(ActionBarConfig actionBarConfig) {
        this.actionBarConfig = actionBarConfig;
        return this;
    }

    /**
     * MAIN fragments are committed with replace and no back stack entry; CONTENT fragments are
     * added and pushed onto the back stack under the constant's name.
     */
    public ScreenLayer getLayer() {
        return layer;
    }

    private Class fragmentClass;
    /**
     * Set by FragmentStackManager.getTopScreen to the fragment it found; one slot per constant, so
     * it keeps only the most recently found instance and holds it until overwritten.
     */
    private Fragment fragment;
    private ScreenLayer layer;
    private ActionBarConfig actionBarConfig;
    private FloatingActionButtonConfig floatingActionButtonConfig;
    private BottomNavConfig bottomNavConfig;

	private BackStack backStack = BackStack.wontBackStack;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null until getTopScreen has run for this constant; handleBackPressed and
     * onBackStackChanged call getTopScreen first so that this value is current.
     */
    public Fragment getFragment() {
        return fragment;
    }
}

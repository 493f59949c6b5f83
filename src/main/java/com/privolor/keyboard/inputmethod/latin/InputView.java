/*
 * Hosts the keyboard's view tree and keeps it in step with events from a global event bus. The
 * constructor registers the view on the bus, onAttachedToWindow registers it again only after a
 * detach, and onDetachedFromWindow unregisters it. onWindowVisibilityChanged posts KeyboardEvents
 * of the "window.visible" and "window.hidden" types that onKeyboardEvent switches on; that handler
 * does visibility bookkeeping and stops the frame animation, which onLayout restarts. onMeasure
 * turns exactHeight, fullscreen mode or the incoming spec into an exact height. Nested static
 * classes share one static search string that is built key by key and announced through further
 * bus events.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.privolor.app.AppState;
import com.privolor.keyboard.R;
import com.privolor.keyboard.favoritesbar.FavoritesView;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardImpl;
import com.privolor.keyboard.inputmethod.keyboard.ViewReference;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.sound.SoundPoolManager;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.activity.ThemeEditorActivity;

import app.events.Produce;
import app.logging.CrashLogger;
import app.settings.FallbackTheme;
import app.settings.PendingTheme;
import app.settings.ThemeManager;
import app.util.CooldownPrefs;
import app.util.CooldownTimer;
import app.util.ErrorCallback;
import util.ErrorHandling;
import app.util.GlobalEventBus;
import analytics.AnalyticsManager;
import layout.LoadResultEvent;
import viewutil.ViewUtils;
import events.KeyboardEvent;
import app.feedback.SoundInit;

import java.util.concurrent.TimeUnit;

public class InputView extends FrameLayout {
    /**
     * One-day cooldown stored under "dauAnalyticsEvent1"; it is started again only when a visible
     * event arrives while the app activity is not resumed and the previous day has run out.
     */
    protected final CooldownTimer analyticsCooldown;
    /**
     * Updated only when more than 1000 ms have passed since the stored value, so bursts of visible
     * events within a second leave it unchanged.
     */
    long lastVisibleTime;
    private FrameLayout wholeView;
    private AdditionalKeyboardView additionalKeyboardView;
    private FavoritesView favoritesView;
    private int keyboardWidth;
    private final Rect windowRect = new Rect();
    private final Rect visibleRect = new Rect();
    private final Rect insetsRect = new Rect();
    private final Rect boundsRect = new Rect();
    protected LinearLayout animationView;
    int heightOverride = 0;
    /**
     * 0 means no override; ViewGroup.LayoutParams.MATCH_PARENT leaves the parent's height spec as
     * is; any other value becomes an EXACTLY height in onMeasure.
     */
    int exactHeight = 0;
    /**
     * Set by the constructor and cleared on detach, so onAttachedToWindow registers only when the
     * view is not already on the bus.
     */
    private boolean registeredOnBus;
    /**
     * Static and overwritten by every constructor, so it holds the context of the most recently
     * built instance; the favorites check and the search-text event both read it.
     */
    private static Context appContext;

    static {
        // Route reported errors to the crash logger.
        ErrorHandling.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                CrashLogger.recordException(e);
            }
        });
    }

    public InputView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        Log.d("InputView", "Constructor: hardware accelerated " + this.isHardwareAccelerated());

        // The hardware acceleration flag is set only when an Activity is found by unwrapping
        // ContextWrappers; any other context is just logged.
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            Log.d("InputView", "Constructor: context is not an activity but " + context.getClass().getName());
        }

        appContext = context;
        GlobalEventBus.getBus().register(this);
        registeredOnBus = true;

        // TimeUnit.DAYS.toMillis(1) gives 86,400,000 ms as the cooldown length.
        analyticsCooldown = new CooldownTimer(getContext(), "dauAnalyticsEvent1", TimeUnit.DAYS.toMillis(1));

    }

    /**
     * Returns the context the most recently created input view was built with.
     *
     * @return
     */
    static Context getAppContext() {
        return appContext;
    }

    /**
     * Called on a visible event only when the favorites bar is enabled. Whenever the favorites
     * view is found it gets the touch-to-hide listener and is then set to GONE; any exception is
     * swallowed.
     */
    private void hideFavoritesBar() {
        try {
            favoritesView = this.findViewById(R.id.favoritesView);
            // ensure that touching the keyboard hides favorites
            if (favoritesView != null) {
                attachTouchHideListener(favoritesView);
                CooldownPrefs quickMenuHint = new CooldownPrefs(getContext(), "ftue_hint_wave_quick_menu");
                if (quickMenuHint.getCount() == 0) {
                }
                if (favoritesView != null) {
                    if (LatinIME.instance.settings.favoritesEnabled) {
                        FavoritesView.isFavoritesBarEnabled(appContext).booleanValue();
                    }
                    favoritesView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }


    }

    /**
     * Walks the base-context chain recursively and returns null for a null context or one that
     * ends in a context that is neither an Activity nor a wrapper.
     */
    private static Activity findActivity(Context ctx) {
        if (ctx == null) return null;
        if (ctx instanceof Activity) return (Activity) ctx;
        if (ctx instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) ctx).getBaseContext());
        }
        return null;
    }

    private void attachTouchHideListener(final FavoritesView favoritesView) {
        try {
            RelativeLayout favoritesHolder = findViewById(R.id.favoritesViewHolder);
            if (favoritesHolder == null || favoritesView == null) return;

            // Hides the favorites view on any touch on its holder while it is visible.
            favoritesHolder.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (favoritesView.getVisibility() == View.VISIBLE)
                        favoritesView.setVisibility(View.GONE);
                    // Returning false lets the holder and its children still handle the same
                    // touch.
                    return false; // don't consume the event
                }
            });
        } catch (Exception e) {
            // ignore for now
        }
    }

    /**
     * Starts the background frame animation only when the background is an AnimationDrawable that
     * is not already running, so repeated layout passes do not call start twice.
     */
    protected void restartPngAnimation() {
        if (animationView != null && animationView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable frameAnimation = (AnimationDrawable) animationView.getBackground();
            if (frameAnimation != null) {
                boolean isRunning = frameAnimation.isRunning();
                CrashLogger.logBreadcrumb("InputView", "doRestartPngAnimation the animation is running " + isRunning);

                if (!isRunning) {
                    frameAnimation.start();
                    CrashLogger.logBreadcrumb("InputView", "onLayout animation start() ");

                }
            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        boolean success = super.dispatchTouchEvent(event);

        return success;
    }

    public void setKeyboardWidth(int keyboardWidth) {
        this.keyboardWidth = keyboardWidth;
    }

    public void setExactHeight(int exactHeight) {
        this.exactHeight = exactHeight;
    }

    @Override
    public Bitmap getDrawingCache() {
        Log.d("InputView", "getDrawingCache");

        return super.getDrawingCache();
    }

    @Override
    public int getDrawingCacheBackgroundColor() {
        Log.d("InputView", "getDrawingCacheBackgroundColor");

        return super.getDrawingCacheBackgroundColor();
    }

    @Override
    public int getDrawingCacheQuality() {
        Log.d("InputView", "getDrawingCacheQuality");

        return super.getDrawingCacheQuality();
    }

    /**
     * Requests a new layout first and then asks the running input method instance to rebuild its
     * keyboard.
     */
    @Produce
    public void onAospWokeEvent(InputViewController.RefreshEvent event) {
        requestLayout();
        LatinIME.instance.refreshKeyboard();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        CrashLogger.logBreadcrumb("InputView", "onAttachedToWindow " + this);
        if (!registeredOnBus) {
            GlobalEventBus.getBus().register(this);
            registeredOnBus = true;
        }

        // Default sounds and sound feedback are set up on every attach, not once per instance.
        SoundPoolManager.getInstance().loadDefaultSounds(getContext());
        SoundInit.init(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        CrashLogger.logBreadcrumb("InputView", "onDetachFromWindow " + this);
        try {
            // The flag is cleared before unregistering, so even if unregister throws, the next
            // attach registers the view again.
            registeredOnBus = false;
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AnalyticsManager.init(getContext());
        Log.d("InputView", "onFinishInflate " + this + "  hardware accelerated " + isHardwareAccelerated());

        // The inflated layout must contain wholeView, and must also contain the additional
        // keyboard view whenever viewPager exists, because both are dereferenced without a null
        // check.
        wholeView = this.findViewById(R.id.wholeView);
        additionalKeyboardView = wholeView.findViewById(R.id.inputViewAdditional);
        favoritesView = wholeView.findViewById(R.id.favoritesView);

        ThemeManager.getInstance(getContext()).getThemePreferences();
        PreferenceManager.getDefaultSharedPreferences(this.getContext());

        // The current theme's keyboard background is applied at inflation; reinitTheme applies it
        // again after a theme reset.
        Drawable drawable = ThemeManager.getInstance(getContext()).getCurrentTheme().getKeyboardBackground();
        wholeView.setBackgroundDrawable(drawable);

        animationView = this.findViewById(R.id.animationView);

        ViewPager viewPager = this.findViewById(R.id.viewPager);
        RelativeLayout viewPagerContainer = this.findViewById(R.id.viewPagerContainer);
        if (viewPager != null) {
            additionalKeyboardView.attachViewPager(viewPager, viewPagerContainer);
        }


        //setup the resize keyboard
        final ResizeKeyboard resizeKeyboard = this.findViewById(R.id.resizeView);
        if (resizeKeyboard != null) {
            resizeKeyboard.setupViews(this, wholeView);
        }

    }

    @Produce
    public void onKeyboardEvent(KeyboardEvent event) {
        // Event types are plain strings; any type other than the three handled below is ignored.
        Log.d("InputView", "onKeyboardEvent " + event.type);

        switch (event.type) {
            case "window.visible":

                if (FavoritesView.isFavoritesBarEnabled(appContext)) {
                    hideFavoritesBar();
                }

                // Example: if the stored time is 10,000 and the event comes at 10,600, the value
                // stays 10,000; at 11,200 it becomes 11,200.
                if (System.currentTimeMillis() - lastVisibleTime > 1000) {
                    lastVisibleTime = System.currentTimeMillis();
                }
                if (AppState.getInstance().activityState != AppState.ActivityState.Resumed) {

                    // When the cooldown is over, start() opens a new one-day window; otherwise the
                    // remaining time is logged in whole hours, so 5,400,000 ms left logs as 1.
                    if (analyticsCooldown.isCooldownOver()) {
                        analyticsCooldown.start();
                    } else {
                        CrashLogger.logBreadcrumb("InputView", "remaining cooldownUtilDaily remaining hours " + TimeUnit.MILLISECONDS.toHours(analyticsCooldown.remainingMs()));
                    }

                }

                // Daily activity is tracked on every visible event, whatever the cooldown state.
                UserActivity.getInstance(getContext()).trackDailyActive();

                break;

            // Both hiding states stop the frame animation, which restartPngAnimation starts again
            // on the next layout pass.
            case "window.hiding":
            case "window.hidden":

                if (animationView != null && animationView.getBackground() instanceof AnimationDrawable) {
                    AnimationDrawable frameAnimation = (AnimationDrawable) animationView.getBackground();
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                }


                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        Log.d("InputView", "onLayout " + changed);
        restartPngAnimation();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec_) {
        Log.d("InputView", "onMeasure start ");

        int heightMeasureSpec = heightMeasureSpec_;
        long startTime = System.currentTimeMillis();
        Resources res = this.getResources();
        // height used in fullscreen mode
        int desiredHeight = ResourceUtils.getNavigationBarHeight(getContext()) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height);

        final int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // exactHeight takes priority over the fullscreen check, so LatinIME.instance is read only
        // when no override is set and must then be non-null.
        if (exactHeight != 0) {
            if (exactHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                Log.d("InputView", "onMeasure MATCH PARENT ");
            } else {
                Log.d("InputView", "onMeasure EXACTLY " + specHeight);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(exactHeight, MeasureSpec.EXACTLY);
            }
        } else if (!LatinIME.instance.isFullscreenMode()) {
            Log.d("InputView", "not full screen, making view exactly the screen height " + specHeight);
            // Keeps the offered size but forces EXACTLY mode, so an AT_MOST spec of 1200 px
            // becomes EXACTLY 1200 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
            Log.d("InputView", "full screen, making height equal to " + desiredHeight);
        }

        Log.d("InputView", "onMeasure 1 " + (System.currentTimeMillis() - startTime) + "ms");

        startTime = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("InputView", "onMeasure 2 " + (System.currentTimeMillis() - startTime) + "ms");
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        CrashLogger.logBreadcrumb("InputView", "onSizeChanged isHardwareAccelerated " + this.isHardwareAccelerated() + " " + this);
        String theme = ThemeManager.getInstance(getContext()).getCurrentTheme().packageName;
        if (theme != null) {
            CrashLogger.logBreadcrumb("InputView", "onSizeChanged THEME " + theme);
        }

    }

    /**
     * Answers only events whose target is exactly this runtime class, so an InputViewPreview
     * ignores requests aimed at InputView. The size is read inside a runnable passed to
     * ViewUtils.runAfterLayout, once the view is laid out.
     */
    @Produce
    public void onSizeEvent(final LoadResultEvent event) {
        if (event.viewClass.equals(this.getClass())) {
            ViewUtils.runAfterLayout(this, new Runnable() {
                @Override
                public void run() {
                    // The listener receives the width and height as they are when the runnable
                    // runs after layout, not when the event arrived.
                    event.listener.onSizeChanged(getWidth(), getHeight());
                }
            });
        }
    }

    @Produce
    public void onThemeChanged(PendingTheme pending) {
        CrashLogger.logBreadcrumb("InputView", "onThemeChanged " + (pending.theme != null ? pending.theme.packageName : "null"));
    }

    @Produce
    public void onThemeChanging(FallbackTheme fallback) {
        CrashLogger.logBreadcrumb("InputView", "onThemeChanging ");
        // The animated background is swapped for the fallback theme's background only when an
        // AnimationDrawable is showing; after that restartPngAnimation finds no animation unless
        // the fallback background is itself one.
        if (animationView != null && animationView.getBackground() instanceof AnimationDrawable) {
            animationView.setBackgroundDrawable(fallback.theme.getKeyboardBackground());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any visibility other than VISIBLE, whether INVISIBLE or GONE, is posted as
        // "window.hidden", and the event carries the class of the hosting context.
        CrashLogger.logBreadcrumb("InputView", "onWindowVisibilityChanged " + visibility);
        // Get the class of the hosting context.
        final Class context = this.getContext().getClass();
        // Determine the window visibility.
        final boolean visible = visibility == View.VISIBLE;
        // Produce the event.
        GlobalEventBus.getBus().post(new KeyboardEvent(visible ? "window.visible" : "window.hidden", context));
    }

    @Produce
    public void reinit(final ReinitEvent event) {
        // The active view holder is read once before the switch and must be non-null; its view
        // must be a KeyboardImpl or null for the casts below.
        final ViewReference reference = InputViewController.getInstance().getActiveViewHolder();

        switch (event.type) {
            // A full theme reset refreshes the extra keyboard buttons, reinitialises the keyboard,
            // resets the active keyboard and finally reapplies the theme background.
            case wholeThemeReset:
                if (additionalKeyboardView != null) {
                    additionalKeyboardView.refreshKeyboardButtons();
                }
                InputViewController.getInstance().initWokeKeyboard(false);

                KeyboardImpl resetKeyboard = (KeyboardImpl) reference.getView();
                if (resetKeyboard != null) {
                    resetKeyboard.reset();
                }

                reinitTheme();
                break;

            // Global and settings changes only reinitialise the active keyboard; other event types
            // not listed are ignored.
            case global:
            case settings:
                KeyboardImpl keyboard = (KeyboardImpl) reference.getView();
                if (keyboard != null) {
                    keyboard.reinit();
                }
                break;
            case keyboardLayoutReset:
                Log.d("InputView", "received keyboardLayoutReset");
                if (additionalKeyboardView != null) {
                    additionalKeyboardView.refreshKeyboardButtons();
                }

                KeyboardImpl keyboardImpl = (KeyboardImpl) reference.getView();
                if (keyboardImpl != null) {
                    keyboardImpl.reset();
                }

                // After a layout reset, step 2 of the theme editor flow is announced on the bus.
                GlobalEventBus.getBus().post(new ThemeEditorActivity.ThemeStepEvent(2));
                break;
        }
    }

    /**
     * reinit the keyboard theme
     */
    private void reinitTheme() {
        ThemeManager.getInstance(getContext()).getThemePreferences();
        PreferenceManager.getDefaultSharedPreferences(this.getContext());

        Drawable wholeViewBackground = ThemeManager.getInstance(getContext()).getCurrentTheme().getKeyboardBackground();
        Uri backgroundUri = ThemeManager.getInstance(getContext()).getCurrentTheme().getThemeResources().anim.uri;

        // wholeView is null until inflation finishes, so an earlier theme reset leaves the
        // background untouched.
        if (wholeView != null) {

            wholeView.setBackgroundDrawable(wholeViewBackground);

        }

    }

    @Produce
    public void resize(final ResizeKeyboard.ResizeSavedEvent event) {
        // A saved resize relayouts this view, reapplies the favorites layout and then rebuilds the
        // keyboard.
        requestLayout();
        InputViewController.getInstance().reapplyFavoritesLayout();
        LatinIME.instance.refreshKeyboard();
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        Log.d("InputView", "setDrawingCacheEnabled");
        super.setDrawingCacheEnabled(enabled);
    }

    public static class SearchTextEvent {
        Object source;
        String searchText;

        public SearchTextEvent(Object source, String searchText) {
            this.source = source;
            this.searchText = searchText;
            // The search text is written to default shared preferences under "searchText" with
            // apply(), which writes asynchronously; getAppContext() is non-null only after an
            // InputView has been constructed.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("searchText", this.searchText);
            editor.apply();

        }
    }

    public static class SearchClearEvent {
        Object source;

        public SearchClearEvent(Object source) {
            this.source = source;
            // Building this event empties the shared static search text.
            GiphySearchState.clearSearchText();
        }
    }

    public static class GiphyEvent {
        /**
         * Static, so every new event overwrites the caller seen by all later readers, including
         * the search state constructor.
         */
        static CALLER caller = CALLER.DEFAULT;
        Object source;

        public GiphyEvent(Object source, CALLER caller_) {
            this.source = source;
            caller = caller_;
            // Only a DEFAULT caller clears the search text, so events reposted with a search
            // caller keep the text typed so far.
            if (caller == CALLER.DEFAULT) {
                GiphySearchState.clearSearchText();
            }
        }

        public static CALLER getCaller() {
            return caller;
        }

        public static String getSearchText() {
            return GiphySearchState.getSearchText();
        }

        public Object getSource() {
            return source;
        }

        public enum CALLER {
            DEFAULT, GIPHY, STICKERS
        }
    }

    public static class GiphySearchState {
        static String searchText = "";
        Object source;

        /**
         * Acts only when the last recorded caller is not DEFAULT. Keys are compared
         * case-insensitively: "delete" drops the last character and posts an event only if the
         * text was non-empty, "enter" posts the full text, and any other key is appended. Example:
         * text "ca" with key "t" gives "cat"; "delete" then gives "ca"; with empty text "delete"
         * posts nothing. key must be non-null.
         */
        public GiphySearchState(Object source, String key) {
            GiphyEvent.CALLER caller = GiphyEvent.getCaller();
            if (caller != GiphyEvent.CALLER.DEFAULT) {
                this.source = source;
                if (key.equalsIgnoreCase("delete")) {
                    if (searchText.length() > 0) {
                        searchText = searchText.substring(0, searchText.length() - 1);
                        // Produce the event.
                        GlobalEventBus.getBus().post(new GiphyEvent(this, caller));
                    }
                } else if (key.equalsIgnoreCase("enter")) {
                    // The text is posted unchanged; the event constructor persists it to
                    // preferences.
                    GlobalEventBus.getBus().post(new SearchTextEvent(this, searchText));
                } else {
                    searchText = searchText + key;
                    // Produce the event.
                    GlobalEventBus.getBus().post(new GiphyEvent(this, caller));
                }
                Log.d("InputView", "giphySearchText " + searchText);
            }
        }

        public static String getSearchText() {
            return searchText;
        }

        public static void clearSearchText() {
            searchText = "";
        }

    }


}

/*
 * Builds the strip that sits above the keyboard and switches it between a normal mode (suggestion
 * strip, logo and hide buttons) and an optional nav-menu mode whose pages come from a ViewPager.
 * The host must call attachViewPager before any toggle or quick-menu opening, because switchViews
 * and openQuickMenu read the pager and its container. Clicks, pager page changes and events from
 * GlobalEventBus all end in switchViews or openQuickMenu. GIF or sticker search events put the two
 * buttons into a search mode tracked by giphyCaller. Static helpers restyle the buttons from the
 * current ThemeManager theme.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.events.Produce;
import app.settings.ThemeManager;
import app.util.CooldownTimer;
import app.util.GlobalEventBus;
import analytics.AnalyticsEvent;
import app.logging.CrashLogger;
import viewutil.ViewUtils;
import events.KeyboardEvent;
import config.AppConfig;
import quickmenu.QuickMenuDialog;
import stats.Stats.StatEvents;

import com.privolor.app.AppState;
import com.privolor.feature.Config;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.InputView;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.suggestions.SuggestionStripView;
import com.privolor.keyboard.ui.view.QuickTipsView;
import com.privolor.keyboard.ui.view.ResizeKeyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class is root of views shown on top of keyboard. It has two modes normal and nav menu. When
 * nav menu is active contents of view pager are show on top of the keyboard. When user taps "back"
 * on nav menu view the pager is hidden and keyboard is visible again.
 *
 * <p>Other content shown on top of keyboard includes the layout shown on top of GIF search.
 */
public class AdditionalKeyboardView extends FrameLayout implements View.OnClickListener {
  private static final String logTag = AdditionalKeyboardView.class.getSimpleName();

  /**
   * One icon view per visible tab, added in the same order as visibleTabs(), so an index into this
   * list and an index into visibleTabs() name the same tab.
   */
  List<View> tabViews = new ArrayList<>();

  /**
   * Public and mutable; passed as the cooldown length to the "event_qob" CooldownTimer in
   * sendEventIfExpired.
   */
  public static long eventExpiry = 19800L;
  View mainView, navMenuView;
  SuggestionStripView suggestionStrip;
  RalsaVexBar ralsaVexBar;
  ViewPager viewPager;
  /**
   * Static, so every instance shares the prompt and the last constructed view's EditText wins;
   * styleHideButton writes to it and so needs it set first.
   */
  static EditText giphyPrompt;
  private MainKeyboardViewPagerAdapter pagerAdapter;
  private RelativeLayout pageContainer;
  private ImageButton logoButton, resizeButton;
  /**
   * DEFAULT means normal mode; any other caller means the logo and hide buttons act as search back
   * and search submit.
   */
  private InputView.GiphyEvent.CALLER giphyCaller;
  static RelativeLayout additionalLayout;
  private View selectedTab;

  public AdditionalKeyboardView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mainView =
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.input_view_additional, this, false);
    mainView.setVisibility(VISIBLE);
    suggestionStrip =
        (SuggestionStripView) mainView.findViewById(R.id.suggestion_strip_view);

    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    addView(mainView, params);
    // The static prompt and layout are assigned here, before refreshKeyboardButtons below, because
    // styleHideButton writes to both and would fail on null.
    giphyPrompt = (EditText) mainView.findViewById(R.id.giphy_prompt_editext);
    giphyPrompt.setVisibility(View.GONE);
    additionalLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAdditional);
    ralsaVexBar = (RalsaVexBar) mainView.findViewById(R.id.menu_icons);
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // A null InputMethodManager is treated as not fullscreen.
    boolean isFullscreen = imm != null && imm.isFullscreenMode();
    // The quick-menu bar is shown and tracked only when its setting is on and the input method is
    // not fullscreen; otherwise its visibility is set later only by updateRalsaVexVisibility.
    if (RalsaVexBar.isQuickMenuOn(context) && !isFullscreen) {
      sendEventIfExpired();
      ralsaVexBar.setVisibility(VISIBLE);
      watchSuggestionLayout();
    }

    giphyCaller = InputView.GiphyEvent.CALLER.DEFAULT;

    setElevation(getResources().getDimensionPixelSize(R.dimen.cardview_elevation));
    setClipToPadding(false);
    setClipToOutline(false);
    // The nav menu view, its tabs and the pager adapter exist only when this config flag is on;
    // with it off navMenuView stays null and switchViews does nothing.
    if (Config.KEYBOARD_ADDITIONAL_VIEW_MENU.isEnabled()) {
      navMenuView =
          ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
              .inflate(R.layout.input_view_additional_nav_menu, this, false);
      navMenuView.setVisibility(GONE);

      View btnBack = navMenuView.findViewById(R.id.btnNavKeyboard);
      btnBack.setOnClickListener(this);

      params =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

      addView(navMenuView, params);

      // findViewById searches the whole tree, so this container is found inside the nav menu view
      // that was just added.
      LinearLayout pseudoTabContainer = findViewById(R.id.pseudoTabContainer);

      selectedTab = null;
      for (MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView tab :
          MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.visibleTabs()) {
        View iconView =
            LayoutInflater.from(getContext()).inflate(R.layout.main_keyboard_tab_icon, null);
        ImageView v = (ImageView) iconView.findViewById(R.id.imgIcon);
        v.setImageResource(tab.getIconRes());
        tabViews.add(iconView);
        pseudoTabContainer.addView(iconView);
        iconView.setTag(tab.name());
        iconView.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Tapping the tab that is already selected does nothing.
                if (!v.equals(selectedTab)) {
                  // The tag holds the enum name, and its ordinal is used as both page index and
                  // tab index, so they line up only while visible tabs are ordered by ordinal with
                  // none skipped.
                  MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView selected = MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.valueOf((String) v.getTag());
                  viewPager.setCurrentItem(selected.ordinal());
                  highlightTab(selected.ordinal());
                }
              }
            });
      }

      pagerAdapter = new MainKeyboardViewPagerAdapter(getContext());

      if (tabViews.size() > 0) {
        Runnable runnable =
            new Runnable() {
              @Override
              public void run() {
                highlightTab(0);
              }
            };

        // A width of 0 means the first icon has not been laid out yet, so the initial highlight is
        // deferred until after layout; otherwise it runs at once.
        if (tabViews.get(0).getWidth() == 0) ViewUtils.runAfterLayout(tabViews.get(0), runnable);
        else runnable.run();
      }
    }

    refreshKeyboardButtons();

    logoButton = findViewById(R.id.imageButtonLogo);
    resizeButton = findViewById(R.id.imageButtonResize);
    styleLogoButton(logoButton, context);
    styleHideButton(resizeButton, context);

    bindClickListeners();

    updateRalsaVexVisibility();

    // Registration errors are swallowed, so a failed registration leaves the view without bus
    // events and gives no sign of it.
    try {
      GlobalEventBus.getBus().register(this);
    } catch (Exception e) {
    }
  }

  /**
   * Clears any earlier tint first so switching themes leaves no old color. A theme without custom
   * layers that supplies a logo drawable uses it untinted. Otherwise the default logo is used,
   * tinted with the key font color for custom-layer themes or with the alternate color when the
   * theme package name contains the configured package. Both branches set the height to the
   * suggestion strip height.
   */
  public static void styleLogoButton(ImageButton imageBtn, Context context) {
    Resources res = context.getResources();
    imageBtn.clearColorFilter();
    if (!ThemeManager.getInstance(context).getCurrentTheme().hasCustomLayers()
        && ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyboardLogo.drawable() != null) {

      int fourDP = (int) res.getDimension(R.dimen.suggestions_strip_height);
      imageBtn.getLayoutParams().height = fourDP;
      imageBtn.requestLayout();
      imageBtn.setImageDrawable(ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyboardLogo.drawable());
    } else {
      int fourDP = (int) res.getDimension(R.dimen.suggestions_strip_height);
      imageBtn.getLayoutParams().height = fourDP;
      imageBtn.requestLayout();
      imageBtn.setImageDrawable(res.getDrawable(R.drawable.theme1_keyboard_logo));
      if (ThemeManager.getInstance(context).getCurrentTheme().hasCustomLayers()) {
        imageBtn.setColorFilter(
            ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyFontColor.intValue(), PorterDuff.Mode.MULTIPLY);
      } else if (ThemeManager.getInstance(context)
          .getCurrentTheme()
          .packageName
          .contains(AppConfig.goKeyboardPackage)) {
        imageBtn.setColorFilter(
            ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyFontColorGoKeyboard.intValue(), PorterDuff.Mode.MULTIPLY);
      }
    }
  }

  /**
   * Same theme rules as styleLogoButton for the hide button, but the fallback height comes from
   * icon_hide_height passed through applyDimension in dip units. It also clears the search
   * background and hides the prompt, which is how the search mode is reset.
   */
  private static void styleHideButton(ImageButton imageBtn, Context context) {
    Resources res = context.getResources();
    imageBtn.clearColorFilter();
    if (!ThemeManager.getInstance(context).getCurrentTheme().hasCustomLayers()
        && ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyboardHide.drawable() != null) {
      int fourDP = (int) res.getDimension(R.dimen.suggestions_strip_height);
      imageBtn.getLayoutParams().height = fourDP;
      imageBtn.requestLayout();
      imageBtn.setImageDrawable(ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyboardHide.drawable());
    } else {
      int fourDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getDimension(R.dimen.icon_hide_height), res.getDisplayMetrics());
      imageBtn.getLayoutParams().height = fourDP;
      imageBtn.requestLayout();
      imageBtn.setImageDrawable(res.getDrawable(R.drawable.theme1_keyboard_hide));
      if (ThemeManager.getInstance(context).getCurrentTheme().hasCustomLayers()) {
        imageBtn.setColorFilter(
            ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyFontColor.intValue(), PorterDuff.Mode.MULTIPLY);
      } else if (ThemeManager.getInstance(context)
          .getCurrentTheme()
          .packageName
          .contains(AppConfig.goKeyboardPackage)) {
        imageBtn.setColorFilter(
            ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().keyFontColorGoKeyboard.intValue(), PorterDuff.Mode.MULTIPLY);
      }
    }
    additionalLayout.setBackground(
        new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    giphyPrompt.setVisibility(View.GONE);
  }

  private void trackCloseQuickMenu() {
    AnalyticsEvent.logCategorizedEvent(
        "Click",
        "QuickMenu",
        "CloseQuickMenu");
  }

  /**
   * Does nothing while the last activity state is Resumed.
   */
  private void doClickQuickMenu(String label) {
    if (AppState.getInstance().lastActivityState == AppState.ActivityState.Resumed)
      return;

    // Without the nav menu a QuickMenuDialog is shown; a SecurityException from show() is logged
    // and openQuickMenu still runs.
    if (!Config.KEYBOARD_ADDITIONAL_VIEW_MENU.isEnabled()) {
      QuickMenuDialog dialog = new QuickMenuDialog(getContext(),false);
      try {
        if (!dialog.isShowing()) {
          dialog.show();
        }
      } catch (SecurityException ex) {
        CrashLogger.recordException(ex);
      }
      openQuickMenu(label);
    } else {
      // Visibility is read before the toggle, so openQuickMenu runs only when the menu was hidden
      // and has just been shown; closing it logs nothing here.
      boolean visible = isNavMenuVisible();
      switchViews();
      Log.d(logTag, "doClickQuickMenu isNavMenuVisible " + visible);
      if (!visible) {
        openQuickMenu(label);
      }
    }
  }

  /**
   * When the cooldown is over the timer is restarted; otherwise only the remaining time is logged,
   * converted from milliseconds to whole hours.
   */
  private void sendEventIfExpired() {
    CooldownTimer timer = new CooldownTimer(getContext(), "event_qob", eventExpiry);
    if (timer.isCooldownOver()) {
      Log.d(logTag, "doOnReceive expired, sending event ");
      timer.start();
    } else {
      Log.d(
          logTag,
          "event_qob not expired, remaining hours "
              + TimeUnit.MILLISECONDS.toHours(timer.remainingMs()));
    }
  }

  private void bindClickListeners() {
    logoButton.setOnClickListener(this);
    resizeButton.setOnClickListener(this);
  }

  /**
   * Swaps each icon between pressed and normal images by index. Example with three tabs and
   * selectedIndex 1: icon 1 gets its pressed image, icons 0 and 2 their normal ones. selectedTab
   * is updated so the click guard skips a repeat tap.
   */
  private void highlightTab(int selectedIndex) {
    selectedTab = tabViews.get(selectedIndex);
    for (int index = 0; index < tabViews.size(); index++) {
      View iconView = tabViews.get(index);
      ImageView icon = iconView.findViewById(R.id.imgIcon);

      MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView tab =
          MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.visibleTabs().get(index);

      if (index == selectedIndex) {
        icon.setImageResource(tab.getPressedIconRes());
      } else {
        icon.setImageResource(tab.getIconRes());
      }
    }
  }

  /**
   * Requires attachViewPager to have run, since pageContainer is read. Example: main VISIBLE turns
   * INVISIBLE, then nav menu and page container, set to the opposite of the new main state, both
   * turn VISIBLE.
   */
  private void switchViews() {
    Log.d(logTag, "switchViews ");
    if (navMenuView == null) {
      Log.d(logTag, "mNavMenu == null");
      return;
    }
    mainView.setVisibility(mainView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
    navMenuView.setVisibility(mainView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
    pageContainer.setVisibility(mainView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
    // The bar's visibility depends on whether the nav menu is showing, so it is recomputed after
    // each toggle.
    updateRalsaVexVisibility();
  }

  /**
   * The bar is visible only when its setting is on, the suggestion strip is not visible and the
   * nav menu is not showing; in every other case it is INVISIBLE so it keeps its space.
   */
  private void updateRalsaVexVisibility() {
    boolean quickMenuSettingOn = RalsaVexBar.isQuickMenuOn(getContext());
    boolean noSuggestions = suggestionStrip.getVisibility() == View.VISIBLE || isNavMenuVisible();
    int ralsaVexBarVisibility = noSuggestions || !quickMenuSettingOn ? INVISIBLE : VISIBLE;
    ralsaVexBar.setVisibility(ralsaVexBarVisibility);
  }

  public boolean isNavMenuVisible() {
    return navMenuView != null && navMenuView.getVisibility() == View.VISIBLE;
  }

  void onKeyboardHidden() {}

  /**
   * The label is appended to the action, so "ftue" gives "OpenQuickMenuftue" and an empty label
   * gives plain "OpenQuickMenu".
   */
  void openQuickMenu(String label) {
    Log.d(logTag, "onClickQuickMenu from " + label);
    AnalyticsEvent.logCategorizedEvent(
        "Click",
        "QuickMenu",
        "OpenQuickMenu" + (label.isEmpty() ? "" : label));

    // The pager's current page picks the tab, so viewPager must already be attached.
    int itemIndex = viewPager.getCurrentItem();
    AnalyticsEvent.logCategorizedEvent(
        StatEvents.category,
        StatEvents.Action.quickMenu,
        MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.visibleTabs().get(itemIndex).name());

    // Posted with animate true, unlike the page-change event in attachViewPager.
    GlobalEventBus.getBus()
        .post(
            new QuickMenuEvent(
                MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.visibleTabs().get(itemIndex),
                true));
  }

  /**
   * Looks the buttons up again and reapplies theme styles and listeners so a theme change takes
   * effect; resetting the strip is skipped while it is null.
   */
  public void refreshKeyboardButtons() {
    logoButton = findViewById(R.id.imageButtonLogo);
    resizeButton = findViewById(R.id.imageButtonResize);

    styleLogoButton(logoButton, getContext());
    styleHideButton(resizeButton, getContext());

    bindClickListeners();

    if (suggestionStrip != null) {
      suggestionStrip.reset();
    }
  }

  /**
   * A bus FtueEvent opens the quick menu with the label "ftue".
   */
  @Produce
  public void on(FtueEvent event) {
    doClickQuickMenu("ftue");
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.btnNavKeyboard:
      {
        switchViews();
        trackCloseQuickMenu();
        break;
      }
      case R.id.imageButtonLogo:
      {
        // In search mode the logo acts as back: it posts a clear event and restores normal mode.
        if (giphyCaller != InputView.GiphyEvent.CALLER.DEFAULT) {
          GlobalEventBus.getBus().post(new InputView.SearchClearEvent(this));
          styleLogoButton(logoButton, getContext());

          giphyCaller = InputView.GiphyEvent.CALLER.DEFAULT;
          giphyPrompt.setVisibility(View.GONE);
        } else {
          doClickQuickMenu("");
        }
        break;
      }
      case R.id.imageButtonResize:
      {
        // In search mode this button submits the search, and a missing network stops it with a
        // toast.
        if (giphyCaller != InputView.GiphyEvent.CALLER.DEFAULT) {
          if (!NetworkUtils.isNetworkAvailable(getContext())) {
            NetworkUtils.showNoInternetToast(getContext());
            return;
          }
          // Submits only when the search text held by GiphyEvent is non-empty, but the text posted
          // is the prompt's current text.
          if (!(InputView.GiphyEvent.getSearchText().isEmpty())) {
            styleHideButton(resizeButton, getContext());
            GlobalEventBus.getBus()
                .post(new InputView.SearchTextEvent(this, giphyPrompt.getText().toString()));
            giphyCaller = InputView.GiphyEvent.CALLER.DEFAULT;
            giphyPrompt.setVisibility(View.GONE);
          }
        } else {
          // In normal mode the button hides the keyboard through the running LatinIME service,
          // when there is one.
          if (LatinIME.service != null) {
            LatinIME.service.requestHideSelf(0);
          }
          onKeyboardHidden();
        }
        break;
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      // Undoes the constructor's registration; errors are swallowed the same way.
      GlobalEventBus.getBus().unregister(this);
    } catch (Exception e) {
    }
  }

  @Produce
  public void onGiphySearch(InputView.GiphyEvent eventData) {
    // The caller comes from GiphyEvent's static getter, not from eventData.
    giphyCaller = InputView.GiphyEvent.getCaller();
    Log.d(logTag, "onGiphySearch " + eventData.getSource() + " caller " + giphyCaller);
    if (giphyCaller != InputView.GiphyEvent.CALLER.DEFAULT) {
      if (giphyPrompt != null) {
        if (giphyCaller == InputView.GiphyEvent.CALLER.STICKERS)
          giphyPrompt.setHint(R.string.hint_search_stickers);
        else giphyPrompt.setHint(R.string.hint_search_gif);
        giphyPrompt.setVisibility(View.VISIBLE);
        giphyPrompt.setText(InputView.GiphyEvent.getSearchText());
        // Puts the cursor after the restored search text.
        giphyPrompt.setSelection(InputView.GiphyEvent.getSearchText().length());
      }
      // Turns the two buttons into search back and search submit at suggestion strip height and
      // gives the layout the search background.
      Resources res = getResources();
      DisplayMetrics metrics = res.getDisplayMetrics();
      Drawable myDrawable = res.getDrawable(R.drawable.giphy_backtogif_button);
      int dp = (int) res.getDimension(R.dimen.suggestions_strip_height);
      logoButton.getLayoutParams().height = dp;
      logoButton.requestLayout();
      logoButton.setImageDrawable(myDrawable);
      myDrawable = res.getDrawable(R.drawable.giphy_search_button);
      resizeButton.getLayoutParams().height = dp;
      resizeButton.requestLayout();
      resizeButton.setImageDrawable(myDrawable);
      additionalLayout.setBackground(
          new ColorDrawable(
              getResources().getColor(R.color.giphy_search_background)));
    } else {
      // A DEFAULT caller restores normal styling; styleHideButton also hides the prompt and clears
      // the background.
      styleLogoButton(logoButton, getContext());
      styleHideButton(resizeButton, getContext());
    }
  }

  @Produce
  public void onKeyboard(KeyboardEvent event) {
    switch (event.type) {
      // The keyboard window becoming visible always returns to normal mode if the nav menu was
      // open.
      case "window.visible":
        {
          if (isNavMenuVisible()) {
            switchViews();
          }
        }
    }
  }

  /**
   * A restart closes the nav menu so the normal keyboard shows again.
   */
  @Produce
  public void onResize(QuickTipsView.RestartEvent event) {
    if (isNavMenuVisible()) {
      switchViews();
    }
  }

  /**
   * A resize start closes the nav menu too.
   */
  @Produce
  public void onResize(ResizeKeyboard.ResizeStartEvent event) {
    if (isNavMenuVisible()) {
      switchViews();
    }
  }

  /**
   * Must run before any menu toggle or opening, since it stores the pager and container those
   * paths read. The adapter is null when the nav menu config is off.
   */
  public void attachViewPager(ViewPager pager, RelativeLayout pageContainer) {
    this.pageContainer = pageContainer;
    this.viewPager = pager;
    viewPager.setAdapter(pagerAdapter);

    // Clearing earlier listeners keeps a repeated attach from stacking duplicate handlers.
    viewPager.clearOnPageChangeListeners();
    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageScrollStateChanged(int state) {
            Log.d(logTag, "onPageScrollStateChanged state " + state);
          }

          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {
            Log.d(
                logTag,
                "onPageScrolled "
                    + position
                    + " positionOffset "
                    + positionOffset
                    + " pop "
                    + positionOffsetPixels);
          }

          @Override
          public void onPageSelected(int position) {
            Log.d(logTag, "onPageSelected " + position);

            // Swipes and tab taps both end here, so the tab highlight follows the pager.
            highlightTab(position);

            AnalyticsEvent.logCategorizedEvent(StatEvents.category,
                    StatEvents.Action.quickMenu,
                    MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.visibleTabs().get(position).name());

            // Posted with animate false, since it follows a page change rather than opening the
            // menu.
            GlobalEventBus.getBus()
                    .post(
                            new QuickMenuEvent(MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.visibleTabs().get(position)));
          }
        });
    viewPager.setOffscreenPageLimit(0);
    viewPager.setPersistentDrawingCache(0);
  }

  /**
   * Recomputes bar visibility on each global layout, because the suggestion strip can show or hide
   * without a direct call here.
   */
  public void watchSuggestionLayout() {
    suggestionStrip
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                updateRalsaVexVisibility();
              }
            });
  }

  public static class FtueEvent {}

  /**
   * Carries the tab to show; animate is true from openQuickMenu and false from page changes.
   */
  public static class QuickMenuEvent {
    MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView tabView;
    boolean animate;

    public QuickMenuEvent(MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView tabView) {
      this(tabView, false);
    }

    public QuickMenuEvent(MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView tabView, boolean animate) {
      this.tabView = tabView;
      this.animate = animate;
    }
  }
}

/*
 * Hosts the emoji palette and a GIF/sticker panel inside one keyboard-sized layout and switches
 * between them from bottom-bar buttons. Each button's tag holds an action code (-11 emojis, -13
 * gifs, -14 stickers, -3 text keyboard) that onClick checks and handleActionCode dispatches. The
 * GIF/sticker view is created on first use, reused across tab changes and removed when leaving it.
 * While attached, the view is registered on GlobalEventBus so window and theme events can reset
 * the tabs and rebuild the layered background. onMeasure fixes the height, which is handed to the
 * GIF/sticker view when it is created.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privolor.feature.Config;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.EmojiPalettesView;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardMode;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;

import events.KeyboardEvent;

import app.events.Subscribe;

import app.settings.ThemeManager;

import app.theme.ThemeApp;

import app.util.GlobalEventBus;

public class EmojiAndGiphyView extends RelativeLayout implements View.OnClickListener {

  EmojiPalettesView emojiPalettesView;
  ImageView giphyStickersButton;
  ImageView giphyButton, mainKeyboardButton, giphyPoweredView;
  ImageView emojiKeyboardButton;
  /**
   * Only the two-argument constructor stores this field; showWholeView passes it to the
   * GIF/sticker view it creates.
   */
  Context context;
  /**
   * Null while emojis are shown; created by showWholeView and dropped by showEmojiPalette and
   * hideGiphyView.
   */
  WholeGiphyAndStickersView giphyView;
  RelativeLayout emojiActionBar;
  private KeyboardMode keyboardController = KeyboardMode.DEFAULT;

  /**
   * Last height computed in onMeasure, suggestion strip included; read only when the GIF/sticker
   * view is first created.
   */
  int keyboardHeight;

  public EmojiAndGiphyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public EmojiAndGiphyView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Any GIF/sticker view is removed and the panel is hidden through InputViewController, on top of
   * resetting the buttons to the emoji tab.
   */
  private void showEmojiPalette() {
    emojiPalettesView.setVisibility(View.VISIBLE);
    setActionBarVisible(false);
    giphyStickersButton.setActivated(false);
    giphyButton.setActivated(false);
    emojiKeyboardButton.setActivated(true);
    if (giphyView != null) {
      removeView(giphyView);
      giphyView = null;
      InputViewController.getInstance().hideGiphyPanel();
    }
  }

  /**
   * Unlike showEmojiPalette, this also clears the search field and restores the input view through
   * LatinIME, then refreshes the input state.
   */
  private void hideGiphyView(){
    if (giphyView != null) {
      removeView(giphyView);
      giphyView = null;
    }
    LatinIME.instance.clearSearchField();
    LatinIME.instance.restoreInputView();
    InputViewController.getInstance().refreshInputState();
  }
  ThemeManager theme;

  /**
   * Each tab case acts only when that tab is not already showing, so a repeated click does not
   * rebuild the view.
   */
  private void handleActionCode(int code) {
    switch (code) {
      case -11: // emojis
        if (!isEmojiPaletteVisible()) {
          showEmojiPalette();
        }
        break;
      case -13: // gifs
        if(!isGiphyShowing()) {
          showWholeView(-13);
          setActionBarVisible(true);
        }
        break;
      case -14: // stickers
        if(!isStickersShowing()) {
          showWholeView(-14);
          setActionBarVisible(true);
        }
        break;
      case -3:
        // For this code onClick has already removed any GIF/sticker view before reaching here.
        InputViewController.getInstance().showMainKeyboard();
        emojiPalettesView.setVisibility(View.VISIBLE);
        break;
      default:
        // Any other code is replayed on keyboardController as press, code input and release, in
        // that order.
        keyboardController.onPressKey(code, 0, true);
        keyboardController.onCodeInput(code, -1, -1);
        keyboardController.onReleaseKey(code, false);
        break;
    }
  }

  /**
   * Stacks the emojibg drawable over the current theme's keyboard background; LayerDrawable draws
   * index 0 first. Rebuilt on attach, on "window.visible" and on theme changes so it follows the
   * active theme.
   */
  private void updateBackground() {
    theme = ThemeManager.getInstance(null);
    ThemeApp theme = this.theme.getCurrentTheme();
    Resources res = getResources();
    Drawable[] layers = new Drawable[2];
    layers[0] = theme.getKeyboardBackground();
    layers[1] = res.getDrawable(R.drawable.emojibg);
    LayerDrawable layerDrawable = new LayerDrawable(layers);
    theme.getKeyboardBackground();
    setBackground(layerDrawable);
  }

  public boolean isEmojiPaletteVisible() {
    return emojiPalettesView.getVisibility() == View.VISIBLE;
  }

  /**
   * The two checks differ only by giphyView.gifMode, true for GIFs and false for stickers; both
   * need the view to exist and be visible.
   */
  public boolean isGiphyShowing() {
    return giphyView != null && giphyView.gifMode && giphyView.getVisibility() == View.VISIBLE;
  }

  public boolean isStickersShowing() {
    return giphyView != null && !giphyView.gifMode && giphyView.getVisibility() == View.VISIBLE;
  }

  /**
   * GONE rather than INVISIBLE, so the hidden image takes no layout space.
   */
  public void setActionBarVisible(boolean visible) {
    if (visible)
      giphyPoweredView.setVisibility(View.VISIBLE);
    else
      giphyPoweredView.setVisibility(View.GONE);
  }

  @Subscribe
  public void hideLayout(KeyboardEvent event) {
    Log.d("EmojiAndGiphyView","keyboard event"+event.type);
    if ("window.hidden".equals(event.type)) {
      hideGiphyView();
      emojiPalettesView.setVisibility(View.VISIBLE);
      giphyStickersButton.setActivated(false);
      giphyButton.setActivated(false);
      emojiKeyboardButton.setActivated(true);
    }
  }

  protected void initViews() {
    emojiActionBar=(RelativeLayout)findViewById(R.id.emoji_action_bar);

    Resources res = getResources();
    // Pins the action bar to the bottom, full width, at the fixed emoji_giphy_action_height
    // dimension.
    int height=res.getDimensionPixelSize(R.dimen.emoji_giphy_action_height);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    emojiActionBar.setLayoutParams(layoutParams);


    emojiPalettesView = (EmojiPalettesView) findViewById(R.id.emoji_keyboard_view);
    giphyPoweredView = (ImageView) findViewById(R.id.giphypowered);
    mainKeyboardButton = (ImageView) findViewById(R.id.linkToMainKeyboard);
    emojiKeyboardButton = (ImageView) findViewById(R.id.linkToEmojiKeyboard);
    emojiKeyboardButton.setTag(-11);
    emojiKeyboardButton.setOnClickListener(this);
    giphyButton = (ImageView) findViewById(R.id.emoji_keyboard_giphy);
    giphyStickersButton = (ImageView) findViewById(R.id.emoji_keyboard_giphyStickers);
    updateBackground();

    mainKeyboardButton.setTag(-3);
    mainKeyboardButton.setOnClickListener(this);
    emojiKeyboardButton.setActivated(true);

    // With GIPHY disabled, these two buttons are hidden and get no tags or listeners, so clicks
    // never produce -13 or -14.
    if (Config.ENABLE_GIPHY.isEnabled()) {
      giphyButton.setTag(-13);
      giphyButton.setOnClickListener(this);

      giphyStickersButton.setTag(-14);
      giphyStickersButton.setOnClickListener(this);
    } else {
      giphyButton.setVisibility(View.GONE);
      giphyStickersButton.setVisibility(View.GONE);
    }
    updateBackground();
  }

  // tab is -13 (gifs) or -14 (stickers)
  public void showWholeView(int tab) {
    // Any tab other than -13 is treated as stickers. An existing view is just told the new tab;
    // otherwise one is built with the last measured keyboardHeight and added as the last child.
    if(tab == -13) {
      giphyStickersButton.setActivated(false);
      giphyButton.setActivated(true);
      emojiKeyboardButton.setActivated(false);
    }
    else {
      giphyStickersButton.setActivated(true);
      giphyButton.setActivated(false);
      emojiKeyboardButton.setActivated(false);
    }
    if (giphyView != null) {
      giphyView.onTabChanged(tab);
      emojiPalettesView.setVisibility(GONE);
    }
    else {
      giphyView = new WholeGiphyAndStickersView(context, keyboardHeight);
      emojiPalettesView.setVisibility(GONE);
      giphyView.onTabChanged(tab);
      addView(giphyView);
    }
  }

  /**
   * Only "window.visible" is handled; the background is rebuilt to match the theme current when
   * the window appears.
   */
  @Subscribe
  public void on(KeyboardEvent event) {
    switch (event.type) {
      // catch only what you're interested in
      case "window.visible":
        updateBackground();
        break;
    }

  }

  @Subscribe
  public void on(ThemeManager.ThemeChangedEvent event) {
    updateBackground();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered on attach and unregistered on detach, so the @Subscribe handlers receive events only
    // while attached.
    GlobalEventBus.register(this);
    updateBackground();
  }

  @Override
  public void onClick(View v) {
    // Views without an Integer tag are ignored.
    Object tag = v.getTag();
    if (tag instanceof Integer) {
      int actionCode = (Integer) tag;
      if (actionCode == -3) { // -3 is for the text keyboard, tag set in initViews on the main keyboard button
        // Removing the GIF/sticker view here comes before handleActionCode(-3), which then shows
        // the main keyboard.
        hideGiphyView();
        giphyStickersButton.setActivated(false);
        giphyButton.setActivated(false);
        emojiKeyboardButton.setActivated(true);
      }
      if(actionCode == -13 || actionCode == -14){
        // Offline, GIF and sticker clicks show a toast and return before handleActionCode, so the
        // current tab and button states stay unchanged.
        if(!NetworkUtils.isOnline(getContext())){
          NetworkUtils.showNoInternetToast(getContext());
          return;
        }
      }
      handleActionCode(actionCode);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Pairs with the register in onAttachedToWindow.
    GlobalEventBus.unregister(this);
    Log.d("EmojiAndGiphyView","onDetachedFromWindow ");
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Child views can be found only after inflation finishes, so the lookups in initViews wait
    // until here.
    initViews();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Log.d("WholeGiphyAndStickers","onMeasure ");
    Resources res = getResources();
    // The parent's height spec is ignored: height is forced to exactly keyboard height plus
    // suggestion strip height, e.g. 600 + 120 = 720 px, and that sum stays in keyboardHeight.
    keyboardHeight = ResourceUtils.getKeyboardHeight(getContext());
    int headerActionBarHeight = res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
    keyboardHeight+=headerActionBarHeight;
    int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(keyboardHeight,MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
  }
}

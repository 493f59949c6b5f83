/*
 * Owns the keyboard window as one shared instance: init stores the IME, preferences, settings and
 * a fresh KeyboardStateTracker, and createInputView inflates the themed layout and binds its child
 * views. loadKeyboard builds a KeyboardLayoutSet for the current editor and starts the tracker.
 * The tracker then calls back through the StateListener methods, whose show* variants pick a
 * keyboard from that set and install it with setKeyboard. The active keyboard view is shared
 * through viewHolder, and the panel methods switch visibility between the keyboard views, the
 * emoji/GIPHY view, the GIPHY text field and the additional keyboard view. Calls must come in this
 * order: init, then createInputView, then loadKeyboard, then any show* method, because each step
 * reads fields the one before sets.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.privolor.keyboard.R;
import com.privolor.keyboard.favoritesbar.FavoritesView;
import com.privolor.keyboard.giphy.EmojiAndGiphyView;
import com.privolor.keyboard.giphy.GiphyEditText;
import com.privolor.keyboard.giphy.WholeGiphyAndStickersView;
import com.privolor.keyboard.inputmethod.latin.InputView;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.keyboard.woke.WokeResources;

import events.KeyboardEvent;

import java.util.ArrayList;
import java.util.List;

import settings.KeyboardSettings;
import device.DeviceUtils;

import app.events.Produce;

import state.KeyboardStateTracker;

import config.DebugFlags;
import settings.ExperimentConfig;
import settings.SettingsStore;

import app.util.GlobalEventBus;

import app.settings.ThemeManager;

import keyboard.InputAttributes;
import keyboard.KeyboardUtils;

/**
 * Class for displaying keyboard view
 *
 */
public final class InputViewController implements KeyboardStateTracker.StateListener {
	
	private static final String TAG = "i";
	
	/**
	 * Default shared preferences of the IME, read on every keyboard load and keyboard switch to
	 * size the keyboard.
	 */
	private SharedPreferences preferences;

	/**
	 * Themes are matched by index, not by style; all five entries here use the same style
	 * resource, so switching between them only rebuilds the themed context and clears the layout
	 * cache.
	 */
	public static final ThemeEntry[] THEMES = {
		    new ThemeEntry(0, R.style.KeyboardTheme),
		    new ThemeEntry(1, R.style.KeyboardTheme),
		    new ThemeEntry(6, R.style.KeyboardTheme),
		    new ThemeEntry(7, R.style.KeyboardTheme),
		    new ThemeEntry(8, R.style.KeyboardTheme),
		};

		static final class ThemeEntry {
		    public final int themeResId;
		    public final int index;

		    public ThemeEntry(int index, int themeResId) {
		        this.index = index;
		        this.themeResId = themeResId;
		    }
		}
		
	/**
	 * Last visibility pushed to the keyboard view. setKeyboard copies it onto each newly installed
	 * keyboard. onFinishInput and hideLayout clear it without telling the view.
	 */
	private boolean keyboardVisible;
	
	List<View> childViews = new ArrayList<>();
	
	private KeyboardLayoutSet keyboardLayoutSet;
	private KeyboardStateTracker keyboardStateTracker;

	private FavoritesView favoritesView;
	
	/**
	 * One holder object for the whole lifetime: getActiveViewHolder changes its target in place,
	 * so KeyboardSettings and this controller always read the same current view.
	 */
	private ViewReference viewHolder = new ViewReference();	
	
	private WokeKeyboardView wokeKeyboardView;
	
	private LatinIME latinIme;

	private Context themedContext;
	/**
	 * Starts at the entry with index 1. The first applyTheme still builds a context, because
	 * themedContext is null until then.
	 */
	private ThemeEntry currentTheme = THEMES[1];
	private View inputViewRoot;

	private Resources resources;
	private SettingsStore settings;
	
	private KeyboardHolderView keyboardHolder;
	private InputView inputView;
	private EmojiAndGiphyView emojiAndGiphyView;
	private View wholeView;
	
	private EmojiPalettesView emojiPalettesView;
	
	private WholeGiphyAndStickersView giphyAndStickersView;

	private GiphyEditText giphyEditText;

	private AdditionalKeyboardView additionalKeyboardView;
	
	/**
	 * Posted on the global bus when initWokeKeyboard rebinds an existing input view rather than a
	 * newly inflated one.
	 */
	public static class RefreshEvent {
	}
	
	/**
	 * Singleton instance.
	 */
	private static final InputViewController INSTANCE = new InputViewController();

	private boolean isTablet;

	/**
	 * Returns the singleton instance.
	 */
	public static InputViewController getInstance() {
	    return INSTANCE;
	}

	/**
	 * Must run before any other instance method. A repeat call replaces the IME, preferences and
	 * settings and discards the previous state tracker with its state.
	 */
	public static void init(LatinIME latinIme) {
		   Log.d(TAG, " init latinIme "+latinIme);
		   SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(latinIme);
		   INSTANCE.initInternal(latinIme, preferences);
	}

	/**
	 * The instance is created when the class loads, so it registers on the global bus once, before
	 * init has set any field.
	 */
	private InputViewController() {	
		GlobalEventBus.getBus().register(this);
	}	
	
	private void initInternal(LatinIME latinIme, SharedPreferences preferences) {
		   Log.d(TAG, " initInternal latinIme "+latinIme+" this "+this);
		   
		    this.latinIme = latinIme;
		    this.resources = latinIme.getResources();
		    this.preferences = preferences;
		    
		    settings = SettingsStore.getInstance();
		    keyboardStateTracker = new KeyboardStateTracker(this);
		    
		    isTablet = DeviceUtils.isTablet(latinIme);
	}

	/**
	 * False when no view is held, so it can be called before the keyboard view is bound.
	 */
	private boolean isKeyboardViewShown() {
		return viewHolder.hasView() && viewHolder.getView().isShown();
	}
	
	/**
	 * An open emoji/GIPHY panel counts as inactive. Otherwise the holder must already hold a view,
	 * because its result is used without a check.
	 */
	public boolean isKeyboardActive() {
		if (isEmojiShown()) {
			return false;
		}
		return viewHolder.getView().isKeyboardShown();
	}
	
	/**
	 * Load keyboard
	 */
	public void loadKeyboard(final Context context, final EditorInfo attribute, final InputAttributes inputAttributes) {
		Log.d(TAG, "loadKeyboard ");
		// The builder takes inputView's themed context, so createInputView must have run. Width
		// and height are read from preferences on every load, so size changes apply on the next
		// input start.
		KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(
                inputView.getContext(), attribute);
        final Resources resources = inputView.getContext().getResources();
        final int keyboardWidth = KeyboardUtils.getKeyboardWidth(preferences, resources);
        final int keyboardHeight = KeyboardUtils.getKeyboardHeight(preferences, resources);
        builder.setScreenDimensions(keyboardWidth, keyboardHeight);
        builder.setKeyboardMode(settings.getKeyboardMode());
        builder.setOptions(false, true, inputAttributes.getOptions());
       
        keyboardLayoutSet = builder.build();
        // Starting input can make the tracker call show* at once, and those read the
        // keyboardLayoutSet assigned just above. A failed layout is logged and reported but not
        // rethrown, so the previous keyboard stays in the view.
        try {        	
        	keyboardStateTracker.onStartInput();
        } catch (final KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w(TAG, "loading keyboard failed: " + e.mKeyboardId, e.getCause());
            DebugFlags.reportError(e.mKeyboardId.toString(), e.getCause());
        }	
	}

	public void updateKeyboardVisibility(boolean visible) {
		// The view is told only when the value changes; repeated calls with the same value do
		// nothing.
		if (keyboardVisible != visible) {
			keyboardVisible = visible;
			if (wokeKeyboardView != null) {
				wokeKeyboardView.setKeyboardVisible(visible);
			}
		}
	}

	public void onKeyInput(final int keyCode) {
		// Keys are dropped entirely while the IME settings block input, so the tracker never sees
		// them.
		if (latinIme.settings.isInputBlocked()) {					
			return;
		}
		keyboardStateTracker.onKeyInput(keyCode, latinIme.getSelectionStart());
	}
	
	public View createInputView(boolean isFullscreenMode) {
		Log.d(TAG, "onCreateInputView ");
		// Steps run in order: the theme context is created first so that inflation uses it, and
		// the child views are found before initEmojiAndGiphyView and initWokeKeyboard read
		// inputView and keyboardHolder.
		childViews.clear();		
		
		applyTheme(latinIme, currentTheme);
		LayoutInflater inflater = LayoutInflater.from(themedContext);
        inputViewRoot = inflater.inflate(R.layout.input_view, null);
        inputView = (InputView) inputViewRoot.findViewById(R.id.input_view);
        wholeView = inputView.findViewById(R.id.wholeView);
        keyboardHolder = (KeyboardHolderView) inputView.findViewById(R.id.keyboardViewHolder);
        additionalKeyboardView = (AdditionalKeyboardView) inputView.findViewById(R.id.inputViewAdditional);
        emojiPalettesView = (EmojiPalettesView) inputView.findViewById(R.id.emoji_keyboard_view);
        emojiPalettesView.setCompact(isFullscreenMode);
        emojiPalettesView.setLatinIme(latinIme);
        giphyEditText = (GiphyEditText) inputView.findViewById(R.id.giphyEditText);

        initEmojiAndGiphyView();
        
        // True marks a newly inflated view, so no RefreshEvent is posted.
        initWokeKeyboard(true);      

        
        favoritesView = (FavoritesView) inputView.findViewById(R.id.favoritesView);

		// The favorites view sits at the bottom centre, lifted by the suggestion strip height plus
		// the navigation bar height; for example 40 px + 48 px gives an 88 px bottom margin.
		// reapplyFavoritesLayout repeats the same rules.
		RelativeLayout.LayoutParams bttnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		bttnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bttnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		Resources r = themedContext.getResources();
		int bottomMargin = r.getDimensionPixelSize(R.dimen.suggestions_strip_height);
		bottomMargin += ResourceUtils.getNavigationBarHeight(themedContext);
		bttnParams.setMargins(0, 0, 0, bottomMargin);
		favoritesView.setLayoutParams(bttnParams);
        
        // The InputView found inside the root is returned, not the inflated root itself.
        return inputView;
    }
	
	 private void initEmojiAndGiphyView()
	    {	   
	        Drawable themeDrawable = ThemeManager.getInstance(themedContext).getCurrentTheme().getKeyboardBackground();
	        Drawable emojiDrawable = themedContext.getResources().getDrawable(R.drawable.emojibg);
	        Drawable[] array = {themeDrawable, emojiDrawable};
	         LayerDrawable ld = new LayerDrawable(array);	
	        // isEmojiShown treats this field as "not shown" while it is still null.
	        emojiAndGiphyView = (EmojiAndGiphyView) inputView.findViewById(R.id.emoji_and_giphy_view);
	    }
	
      public void onFinishInput() {
    	  // Only the flag is cleared; the keyboard view keeps its last visible state until
    	  // updateKeyboardVisibility or setKeyboard pushes a value.
    	  keyboardVisible = false;
          Log.d(TAG, "onFinishInputView");
      }


    public void onFinishSliding() {
        keyboardStateTracker.onFinishSliding();
        Log.d(TAG, "onFinishSlidingInput");
    }
    
    private boolean applyTheme(Context context, ThemeEntry themeEntry) {
        // Returns false, keeping the context and the cache, when a context already exists for the
        // same theme index.
        if (themedContext != null && currentTheme.index == themeEntry.index) {
            return false;
        }
        
        currentTheme = themeEntry;
        themedContext = new ContextThemeWrapper(context, themeEntry.themeResId);
        
        // Bust the keyboard cache.
        KeyboardLayoutSet.clearCache();
        return true;
    }
    
	public void updateKeyboardLayout() {
		// Refreshes only the shortcut-key flag from settings; a null view before createInputView
		// is skipped.
		if (wokeKeyboardView != null) {
			wokeKeyboardView.setShortcutKeyEnabled(settings.isShortcutEnabled());
		}
    }	

	public void onStartKeyboard(int startX, boolean isStartingInput) {
			keyboardStateTracker.onStartKeyboard(startX, isStartingInput, latinIme.getSelectionStart());
	}

	public void onUpdateCursor(int x, boolean replaceText) {
		keyboardStateTracker.onUpdateCursor(x, replaceText);
	}

	public void refreshInputState() {		
		// The tracker is refreshed first and then sent the current selection range.
		keyboardStateTracker.onRefreshInputState();
		notifySelectionState();
	}


	public void saveKeyboardState() {
		// Saves only when a keyboard is installed or the emoji panel is showing, so a save before
		// any keyboard is set does nothing.
		if ((getCurrentKeyboard() != null) || (isEmojiShown())) {
			keyboardStateTracker.onSaveState();
		}
		Log.d(TAG, "saveKeyboardState");
		
	}

	public void reapplyFavoritesLayout() {
		// Any exception is swallowed. A call before createInputView, while inputView and
		// themedContext are still null, therefore changes nothing.
		try {
			favoritesView = (FavoritesView) inputView.findViewById(R.id.favoritesView);

	 		RelativeLayout.LayoutParams bttnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
   				ViewGroup.LayoutParams.WRAP_CONTENT);
			
			bttnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bttnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			Resources r = themedContext.getResources();
			int bottomMargin = r.getDimensionPixelSize(R.dimen.suggestions_strip_height);
			bottomMargin += ResourceUtils.getNavigationBarHeight(themedContext);
			bttnParams.setMargins(0, 0, 0, bottomMargin);
			favoritesView.setLayoutParams(bttnParams);
		} catch (Exception e) {			
		}
	}
	

	public void setGiphyEditTextVisible(boolean visible) {
		// Showing the field first refreshes tracker and selection state.
		if (visible) {
			refreshInputState();
		}
		// Dismiss and clear run only on a real flip between VISIBLE and GONE; a field that is
		// INVISIBLE counts as neither, so showing or hiding it skips both.
		if ((giphyEditText.getVisibility() == View.VISIBLE && !visible) || (giphyEditText.getVisibility() == View.GONE && visible)) {
			LatinIME.instance.dismissKeyboard();
			giphyEditText.clearText();
		}
		
		giphyEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void showGiphyPanel()
	{	
		// showMainKeyboard goes through showKeyboardViews, which hides the text field and shows
		// the additional view. The lines below then reverse that. If the field was already visible
		// it is hidden and shown again, so dismiss and clear run twice.
		showMainKeyboard();
		setViewsVisible(true);
		emojiAndGiphyView.setVisibility(View.GONE);
		emojiPalettesView.hide();
		
		setGiphyEditTextVisible(true);
		additionalKeyboardView.setVisibility(View.GONE);
		// Both checks run; when GIPHY and stickers both report showing, the second hint, STICKERS,
		// wins.
		if (emojiAndGiphyView.isGiphyShowing()) {
			giphyEditText.updateHint("GIPHY");
		}
		if (emojiAndGiphyView.isStickersShowing()) {
			giphyEditText.updateHint("STICKERS");
		}
	}
	
	public void notifySelectionState() {
			// Sends the same selection range as onUpdateSelectionState.
			keyboardStateTracker.onUpdateSelection(latinIme.getSelectionStart(), latinIme.getSelectionEnd());
	}
	
	public void initWokeKeyboard(boolean isNewView)
	{		
		// Returns early before createInputView has set inputView.
		if (inputView == null) {
			return;
		}
		
		WokeResources.startLoading(inputView.getContext());

		// The previous view's state is reset before the field is pointed at the view found in the
		// current layout.
		if (wokeKeyboardView != null) {
			wokeKeyboardView.resetKeyboardState();
		}
		
		wokeKeyboardView = (WokeKeyboardView) inputView.findViewById(R.id.woke_keyboard_view);
		wokeKeyboardView.setKeyPreviewAnchor(keyboardHolder);		
		wokeKeyboardView.setThemedContext(inputView.getContext());

		wokeKeyboardView.setKeyboardActionListener(latinIme);			
		wokeKeyboardView.initializeTheme();		
		// A new view reads the settings (key preview, sound) as a settings event would have it do.
		wokeKeyboardView.loadSettings();
		// Both calls return the same holder object, so KeyboardSettings and viewHolder share one
		// reference.
		viewHolder = getActiveViewHolder();
		KeyboardSettings.getInstance().setViewHolder(getActiveViewHolder());

		if (!isNewView) {
			GlobalEventBus.getBus().post(new RefreshEvent());
		}		
	}	
	
	public ViewReference getActiveViewHolder()
	{
		// The target is cleared first, so the holder ends empty when there is no keyboard view.
		viewHolder.setView(null);
		
		if (wokeKeyboardView != null) {
			viewHolder.setView(wokeKeyboardView);
		}
		return viewHolder;
	}
	
	public void deallocateMemory() {		
		Log.d(TAG, "deallocateMemory");

		// Null checks allow this to be called before any view has been created.
		if (wokeKeyboardView != null) {
			wokeKeyboardView.clearKeyboardState();
			wokeKeyboardView.onLayoutInvalidated();
		}

		if (emojiPalettesView != null) {
			emojiPalettesView.hide();
		}		       
	}

	@Override
	public void dismissKeyboardPanel()
	{
		// The three panel callbacks do nothing while no keyboard view is held.
		if (viewHolder.hasView()) viewHolder.getView().dismissPanel();
	}
	
	@Override
	public boolean isKeyboardPanelShown() {
		return (viewHolder.hasView() && viewHolder.getView().isPanelShown());
	}
	
	@Override
	public void hidePanel()
	{
		if (viewHolder.hasView()) viewHolder.getView().hidePanel();
	}

	public Keyboard getCurrentKeyboard() {
		// Null before initWokeKeyboard has bound a view.
		if (viewHolder.hasView()) {
			return viewHolder.getView().getKeyboard();
		}
		return null;
	}

	@Override
	public void showSymbolKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_SYMBOLS));
		
	}	

	private void setKeyboard(final Keyboard newKeyboard) {
		// Needs a loaded keyboardLayoutSet and a bound view. The keyboard views are made visible
		// first, and the old keyboard is read before it is replaced so that the two can be
		// compared.
		Log.d(TAG, "setKeyboard "+newKeyboard.toString());
		 showKeyboardViews();
		final Keyboard oldKeyboard = viewHolder.getView().getKeyboard();
        
		viewHolder.getView().setKeyboard(newKeyboard);           
        // Width and height come from preferences again on every switch, so the view follows size
        // changes without rebuilding the layout set.
        inputView.setKeyboardWidth(KeyboardUtils.getKeyboardWidth(preferences, resources));        
        viewHolder.getView().setDisplaySize(KeyboardUtils.getKeyboardWidth(preferences, resources), KeyboardUtils.getKeyboardHeight(preferences, resources));
        viewHolder.getView().setKeyboardVisible(keyboardVisible);
        viewHolder.getView().setShortcutKeyEnabled(settings.isShortcutEnabled());  
        
        // Animates when there was no keyboard or the layout name changes; for example, main to
        // symbols animates, while reinstalling the same layout does not.
        final boolean animIn = oldKeyboard == null || !newKeyboard.mId.mName.equals(oldKeyboard.mId.mName);
        final boolean isKeyboardSwiped = settings.isModeEnabled(newKeyboard.mId.mName);
        final boolean enableLanguageCarousel = ExperimentConfig.getInstance().isEnabled(true);
        viewHolder.getView().onKeyboardSwitched(animIn, isKeyboardSwiped, enableLanguageCarousel);
	}

	@Produce
	public void hideLayout(KeyboardEvent event) {
		Log.d(TAG, "keyboard event"+event.type);
		// Any keyboard event clears the flag. Only the event type "window.visible" shows the
		// views; every other type hides wholeView.
		keyboardVisible = false;
		boolean isWindowVisible = "window.visible".equals(event.type);
		setViewsVisible(isWindowVisible);

	}	

	private void setViewsVisible(boolean visible) {
		// Only wholeView follows the argument; the held keyboard view is set VISIBLE either way.
		int visibility = visible ? View.VISIBLE :  View.GONE;
		
		if (wholeView != null){
			wholeView.setVisibility(visibility);
		}
		if (viewHolder.hasView()) {
			viewHolder.getView().setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void showPhoneKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_PHONE));
		
	}


	@Override
	public void showSettingsKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_SETTINGS));		
	}
	
	public int getKeyboardModeIndex()
	{
		// Maps the current layout mode: 1 stays 1, 2 becomes 5, 3 and 4 become 3. Any other mode,
		// or no keyboard, gives 0.
		Keyboard k = getCurrentKeyboard();
		if (k != null) {
			switch (k.mId.mode) {
			case 1:
				return 1;
			case 2:
				return 5;
			case 3:
			case 4:
				return 3;
			}
		}
		
		return 0;
		
	}

	@Override
	public void showMainKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_MAIN));
	}
	@Override
	public void showEmojiKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_EMOJI));
	}
	
	@Override
	public void showNumericKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_NUMBER));		
	}

	@Override
	public void showMoreSymbolKeyboard() {
		setKeyboard(keyboardLayoutSet.getKeyboard(KeyboardLayoutSet.ELEMENT_MORE_SYMBOLS));
	}

	public View getCurrentInputView() {
		// While the emoji/GIPHY panel is shown it counts as the input view instead of the keyboard
		// holder.
		if (isEmojiShown())	{
			return emojiAndGiphyView;
		}			
		return keyboardHolder;		
	}
	
	private void showKeyboardViews() {
		// Switches back to the keyboard: emoji panels hidden, additional view shown, GIPHY text
		// field hidden through setGiphyEditTextVisible.
		setViewsVisible(true);
		emojiAndGiphyView.setVisibility(View.GONE);
		emojiPalettesView.hide();
		additionalKeyboardView.setVisibility(View.VISIBLE);
		setGiphyEditTextVisible(false);
	}
	
	public boolean isGiphyShown() {
	    	// True only while the emoji panel is shown and it reports either GIPHY or stickers
	    	// content.
	    	return (isEmojiShown() && (emojiAndGiphyView.isGiphyShowing() || emojiAndGiphyView.isStickersShowing()));
	}
	
	public boolean isEmojiShown() {
    	// View.isShown is also false when an ancestor is hidden, not just this view.
    	return (emojiAndGiphyView != null && emojiAndGiphyView.isShown()); 
	}
	
	@Override
    public void onUpdateSelectionState() {
    	keyboardStateTracker.onUpdateSelection(latinIme.getSelectionStart(), latinIme.getSelectionEnd());
    }

	public KeyboardStateTracker getKeyboardStateTracker() {
		return keyboardStateTracker;
	}

	public void showEmojiPanel() {
		// The text field is hidden first, so its dismiss-and-clear runs before the emoji panel
		// appears.
		setGiphyEditTextVisible(false);
		setViewsVisible(false);		
		emojiAndGiphyView.setVisibility(View.VISIBLE);
		emojiPalettesView.show();
		emojiAndGiphyView.showWholeView(-13);
		emojiAndGiphyView.setActionBarVisible(true);
		additionalKeyboardView.setVisibility(View.GONE);
	}

	public boolean isAnyPanelShown() {
        // True when either the keyboard view or the emoji/GIPHY view is on screen.
        return (isKeyboardViewShown() || isEmojiShown());
    }

	@Override
	public void hideGiphyPanel() {
		// Returns to the emoji/GIPHY view with its action bar hidden, unlike showEmojiPanel, which
		// shows it.
		setGiphyEditTextVisible(false);
		setViewsVisible(false);		
		
		emojiAndGiphyView.setVisibility(View.VISIBLE);
		emojiAndGiphyView.setActionBarVisible(false);
		emojiPalettesView.show();
		additionalKeyboardView.setVisibility(View.GONE);
	}
	
}

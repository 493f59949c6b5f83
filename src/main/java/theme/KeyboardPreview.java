/*
 * Shows a non-interactive copy of the keyboard inside the theme editor. It implements the
 * keyboard-mode and suggestion callbacks, mostly as no-ops, and lets its state tracker switch to
 * the alphabet keyboard. The setup order is: construct, onCreateInputView to inflate the preview,
 * attachInputView to place it, find its child views and set up the Woke view, and loadKeyboard to
 * build the layout set and start the tracker. After theme edits, applyTheme or resetKeyboardView
 * refresh the shown keys. pausePreview and resumePreview toggle event registration, and
 * setKeyboardListener requests a screenshot.
 */
package theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardHolderView;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardLayoutSet;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardMode;
import com.privolor.keyboard.inputmethod.keyboard.ViewReference;
import com.privolor.keyboard.inputmethod.latin.InputViewPreview;
import com.privolor.keyboard.inputmethod.latin.suggestions.SuggestionStripView;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.keyboard.woke.WokeResources;

import java.lang.ref.WeakReference;

import binding.ViewBinder;

import state.KeyboardStateTracker;

import config.DebugFlags;
import settings.ExperimentConfig;
import settings.SettingsStore;

import app.settings.ThemeManager;
import app.util.BitmapCallback;

import settings.KeyboardSettings;

import keyboard.InputAttributes;
import keyboard.KeyboardUtils;

public class KeyboardPreview implements KeyboardMode, SuggestionStripView.Listener, KeyboardStateTracker.StateListener {
    /**
     * Held weakly, so get() returns null once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private InputViewPreview inputPreview;
    private SettingsStore settings;
    private SharedPreferences prefs;
    private WokeKeyboardView wokeView;

    private ViewBinder.Binding viewHelper;
    private KeyboardStateTracker controller;
    private int mode;
    private View suggestionsContainer;

    /**
     * Built by loadKeyboard and read by showMainKeyboard.
     */
    private KeyboardLayoutSet layoutSet;
    private SuggestionStripView suggestionStrip;
    private Resources resources;

    private View resizeView;
    private QuickAppsLayout quickAppsView;
    private FrameLayout wholeView;
    private KeyboardHolderView holderView;
    private View inputViewAdditional;
    private AdditionalKeyboardView additionalView;
    private View simulationView;

    /**
     * Like the other empty overrides, this does nothing; the preview takes no input and shows no
     * panels.
     */
    @Override
    public void dismissKeyboardPanel() {

    }

    public KeyboardPreview(Context context) {
        contextRef = new WeakReference<Context>(context);
        this.settings = SettingsStore.getInstance();
        this.controller = new KeyboardStateTracker(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
    }


    /**
     * Returns false, reporting that no custom request was handled.
     */
    @Override
    public boolean onCustomRequest(int requestCode) {
        return false;
    }

    @Override
    public void onFinishSlidingInput() {

    }

    /**
     * Always false, because the preview never opens a panel.
     */
    @Override
    public boolean isKeyboardPanelShown() {
        return false;
    }

    @Override
    public void hidePanel() {

    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {

    }

    /**
     * Always shows the layout set's keyboard 0, so loadKeyboard must have built layoutSet first.
     */
    @Override
    public void showMainKeyboard() {
        Log.d("KeyboardPreview", "setAlphabetKeyboard ");
        Keyboard keyboard = this.layoutSet.getKeyboard(0);
        showKeyboard(keyboard);
    }

    // The preview gets no key input, so its tracker only ever asks for the alphabet keyboard.
    @Override
    public void showEmojiKeyboard() {
    }

    @Override
    public void showSymbolKeyboard() {
    }

    @Override
    public void showMoreSymbolKeyboard() {
    }

    @Override
    public void showNumericKeyboard() {
    }

    @Override
    public void showPhoneKeyboard() {
    }

    @Override
    public void showSettingsKeyboard() {
    }


    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void hideGiphyPanel() {

    }

    @Override
    public void onUpdateSelectionState() {

    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y) {

    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {

    }

    @Override
    public void onWordSelected(String word) {

    }

    /**
     * The previous keyboard is read before replacing it, so a layout change can be detected; the
     * first keyboard always counts as a change.
     */
    private void showKeyboard(Keyboard keyboard) {
        Log.d("KeyboardPreview", "setKeyboard " + keyboard.toString());
        Keyboard currentKeyboard = wokeView.getKeyboard();
        wokeView.setKeyboard(keyboard);
        // Width and key-preview settings are read from the default shared prefs on each switch, so
        // a changed setting applies at the next keyboard shown.
        inputPreview.setKeyboardWidth(KeyboardUtils.getKeyboardWidth(prefs, resources));
        wokeView.setKeyPreviewSettings(KeyboardUtils.isKeyPreviewEnabled(prefs, resources), KeyboardUtils.getKeyPreviewDelay(prefs, resources));
        wokeView.setLanguageOnSpacebarVisible(true);
        wokeView.setShortcutKeyEnabled(settings.isShortcutEnabled());

        // Keyboards are compared by mId.mName, so two keyboards with the same name count as no
        // language change.
        boolean languageChanged = currentKeyboard == null || !keyboard.mId.mName.equals(currentKeyboard.mId.mName);
        boolean displayLanguageName = settings.isModeEnabled(keyboard.mId.mName);
        boolean animate = ExperimentConfig.getInstance().isEnabled(true);
        wokeView.onSpacebarStateChanged(languageChanged, displayLanguageName, animate);
    }

    /**
     * Resets the previous view's state before the field is replaced. The new view is looked up
     * inside inputPreview and anchored to holderView, so onCreateInputView and the start of
     * attachInputView must already have run.
     */
    private void setupWokeView(boolean orientationChanged) {
        WokeResources.startLoading(inputPreview.getContext());

        if (wokeView != null) {
            wokeView.resetKeyboardState();
        }

        wokeView = (WokeKeyboardView) inputPreview.findViewById(R.id.woke_keyboard_view);
        wokeView.setKeyPreviewAnchor(holderView);
        wokeView.init(inputPreview.getContext());

        wokeView.setKeyboardActionListener(this);

        wokeView.initializeTheme();

        // Registers the new view in KeyboardSettings, replacing the reference to the previous one.
        KeyboardSettings.getInstance().setKeyboardView(new ViewReference(wokeView));
    }

    /**
     * Tablet detection uses the stored context, while landscape detection uses the context passed
     * in. Popup number keys are turned off.
     */
    public void loadKeyboard(Context context, EditorInfo editorInfo, InputAttributes attributes) {
        Log.d("KeyboardPreview", "loadKeyboard ");
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(
                contextRef.get(), editorInfo);
        final boolean isTablet = ResourceUtils.isTablet(contextRef.get().getResources());
        final boolean isLandscape = ResourceUtils.isLandscape(context);
        builder.setDeviceType(isTablet, isLandscape);

        final int keyboardMode = settings.getKeyboardMode();
        builder.setKeyboardMode(keyboardMode);

        final boolean popupKeysNumber = false;
        builder.setOptions(popupKeysNumber,
                true,
                attributes.getOptions());
        layoutSet = builder.build();

        // A layout failure is logged and reported, and the preview is left without a keyboard
        // rather than failing.
        try {
            controller.onStartInput();
        } catch (KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w("KeyboardPreview", "loading keyboard failed: " + e.mKeyboardId, e.getCause());
            DebugFlags.reportError(e.mKeyboardId.toString(), e.getCause());
        }

    }

    /**
     * Clearing the layout cache makes the next loadKeyboard build layouts again. The whole
     * simulation layout is kept in simulationView, but only its input view is returned, set to
     * match its parent's height.
     */
    public View onCreateInputView(boolean orientationChanged) {
        Log.d("KeyboardPreview", "onCreateInputView ");
        KeyboardLayoutSet.clearCache();

        LayoutInflater inflater = LayoutInflater.from(contextRef.get());
        simulationView = inflater.inflate(R.layout.keyboard_simulation_layout, null);

        inputPreview = (InputViewPreview) simulationView.findViewById(R.id.input_view);
        inputPreview.setExactHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        return inputPreview;
    }

    public void pausePreview() {
        inputPreview.unregisterEvents();
    }

    public void resumePreview() {
        inputPreview.registerEvents();
    }

    /**
     * Needs attachInputView to have run, since it uses wokeView and wholeView. The background
     * comes from the ThemeManager's current theme, not from CustomThemeManager.
     */
    public void applyTheme() {
        resetKeyboardView();
        wokeView.initializeTheme();

        Drawable keyboardBackground = ThemeManager.getInstance(null).getCurrentTheme().getKeyboardBackground();
        wholeView.setBackgroundDrawable(keyboardBackground);
    }

    /**
     * Restarts resource loading before the buttons and the key view rebuild.
     */
    public void resetKeyboardView() {
        WokeResources.startLoading(inputPreview.getContext());
        additionalView.refreshKeyboardButtons();
        wokeView.reinit();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }




    /**
     * Removing the existing children first keeps a single preview in the parent, pinned to the
     * bottom.
     */
    public void attachInputView(FrameLayout inputViewParent, View v) {
        Log.d("KeyboardPreview", "setInputView ");

        inputViewParent.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        inputViewParent.addView(v, params);

        viewHelper = ViewBinder.bind(v);

        inputViewAdditional = v.findViewById(R.id.inputViewAdditional);
        resizeView = v.findViewById(R.id.resizeView);

        wholeView = (FrameLayout)v.findViewById(R.id.wholeView);
        holderView = (KeyboardHolderView)wholeView.findViewById(R.id.keyboardViewHolder);

        additionalView = (AdditionalKeyboardView)wholeView.findViewById(R.id.inputViewAdditional);
        suggestionsContainer = additionalView.findViewById(R.id.suggestions_container);
        suggestionStrip = (SuggestionStripView)suggestionsContainer.findViewById(R.id.suggestion_strip_view);
        // The default strip background is set first and replaced only when the current theme has
        // its own strip drawable. The strip stays invisible either way.
        suggestionStrip.setBackgroundDrawable(contextRef.get().getResources().getDrawable(R.drawable.keyboard_suggest_strip));
        Log.d("KeyboardPreview", "suggestionStripView View.INVISIBLE ");
        suggestionStrip.setVisibility(View.INVISIBLE);

        quickAppsView = (QuickAppsLayout)inputPreview.findViewById(R.id.quickAppsViewContainer);

        if (ThemeManager.getInstance(contextRef.get()).getCurrentTheme().getThemeResources().suggestStripBackground.drawable() !=null) {
            suggestionStrip.setBackgroundDrawable(ThemeManager.getInstance(contextRef.get()).getCurrentTheme().getThemeResources().suggestStripBackground.drawable());
        }

        if (suggestionStrip != null)
            suggestionStrip.setListener(this, v);

        // Runs last because the key preview anchor needs holderView, which was found above.
        setupWokeView(true);
    }

    /**
     * Despite the name, this asks the key view to capture a screenshot and passes the listener as
     * the callback that receives it.
     */
    public void setKeyboardListener(BitmapCallback listener) {
        wokeView.captureScreenshot(listener);
    }
}

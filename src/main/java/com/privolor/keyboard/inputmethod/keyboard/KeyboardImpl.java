package com.privolor.keyboard.inputmethod.keyboard;

import android.graphics.Paint;

import events.KeyboardEvent;

/**
 * What the input method and its controller ask of a keyboard view.
 */
public interface KeyboardImpl extends PointerListener.PointerStateListener {

    Keyboard getKeyboard();

    void setKeyboard(Keyboard keyboard);

    boolean isKeyboardShown();

    void setKeyboardVisible(boolean visible);

    /** Sizes the view to the given keyboard width and height in pixels. */
    void setDisplaySize(int width, int height);

    void onKeyboardSwitched(boolean animIn, boolean isKeyboardSwiped, boolean enableLanguageCarousel);

    void dismissPanel();

    boolean isPanelShown();

    void hidePanel();

    /** Clears touch state and rebuilds the theme and keys. */
    void reset();

    /** Reads the settings and theme again. */
    void reinit();

    void resetKeyboardState();

    void clearPendingState();

    void reloadTheme();

    void loadSettings();

    boolean isKeyPreviewEnabled();

    void setKeyPreviewSettings(boolean previewEnabled, int delay);

    Paint newKeyPaint(Key key);

    void setShortcutKeyEnabled(boolean enabled);

    void setBatchInput(boolean inputting);

    void setAutoCapitalization(boolean auto, boolean forced, boolean mode);

    void setLanguageOnSpacebarVisible(boolean visible);

    void onSpacebarStateChanged(boolean hasCustomLanguages, boolean advancedDisplay, boolean allowLongPressPopup);

    void onKeyboardEvent(KeyboardEvent event);

    boolean isInputBlocked();

    void cancelTouchTracking();

    boolean isGestureInProgress();

    void scheduleLongPress();

    KeyboardMode getActionListener();
}

/*
 * Contract for a popup panel of extra keys that is measured, shown over a keyboard view at given
 * offsets and fed down, move and up events with pointer id and time. PointerStateListener receives
 * its show and dismiss notifications, and EMPTY_LISTENER can stand in where nobody needs them.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.view.View;

public interface PointerListener {
    int measureWidth(int widthSpec);

    int measureHeight(int heightSpec);

    View getContentView();

    void show(View keyboard, PointerStateListener l, int xOffset, int yOffset, KeyboardMode kbdMode);

    void onMove(int xCoord, int yCoord, int itemPointerId, long eventTime);

    void onDown(int xCoord, int yCoord, int itemPointerId, long eventTime);

    void onUp(int xCoord, int yCoord, int itemPointerId, long eventTime);

    void cancel();

    boolean isShowing();

    /**
     * Listener whose three callbacks do nothing, for callers that must pass a listener but need no
     * notifications.
     */
    public static final PointerStateListener EMPTY_LISTENER = new PointerStateListener() {
        @Override
        public void showMoreKeysPanel(final PointerListener panel) {
        }

        @Override
        public void onDismissMoreKeys(final PointerListener panel) {
        }

        @Override
        public void dismissMoreKeysPanel(final PointerListener panel) {
        }
    };

    public static interface PointerStateListener {
        public void showMoreKeysPanel(PointerListener panel);
        public void onDismissMoreKeys(PointerListener panel);
        public void dismissMoreKeysPanel(PointerListener panel);
    }
}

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
     * Shared no-op listener for callers that need no open, cancel or close callbacks.
     */
    public static final PointerStateListener EMPTY_LISTENER = new PointerStateListener() {
        @Override
        public void onOpen(final PointerListener panel) {
        }

        @Override
        public void onCancel(final PointerListener panel) {
        }

        @Override
        public void onClose(final PointerListener panel) {
        }
    };

    public static interface PointerStateListener {
        public void onOpen(PointerListener panel);
        public void onCancel(PointerListener panel);
        public void onClose(PointerListener panel);
    }
}

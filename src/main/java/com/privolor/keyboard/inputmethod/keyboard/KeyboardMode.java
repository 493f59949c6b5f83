package com.privolor.keyboard.inputmethod.keyboard;

/**
 * Listener of the key actions of a keyboard view: press, code input, release and the custom
 * requests a long press can make.
 */
public interface KeyboardMode {

    /** Request code of a long press on the language key: show the input method picker. */
    int CUSTOM_CODE_SHOW_INPUT_METHOD_PICKER = 1;

    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int primaryCode, boolean withSliding);

    void onCodeInput(int primaryCode, int x, int y);

    void onTextInput(String text);

    void onFinishSlidingInput();

    boolean onCustomRequest(int requestCode);

    /** A listener that does nothing. */
    KeyboardMode EMPTY_LISTENER = new Adapter();

    /** The listener views start with before the service sets its own. */
    KeyboardMode DEFAULT = EMPTY_LISTENER;

    class Adapter implements KeyboardMode {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {
        }

        @Override
        public void onCodeInput(int primaryCode, int x, int y) {
        }

        @Override
        public void onTextInput(String text) {
        }

        @Override
        public void onFinishSlidingInput() {
        }

        @Override
        public boolean onCustomRequest(int requestCode) {
            return false;
        }
    }
}

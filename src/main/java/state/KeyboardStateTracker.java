package state;

import android.os.SystemClock;

/**
 * Which keyboard shows and the shift state, driven by the keys typed. Shift makes the next letter
 * upper case; a second shift within the double-tap time, or the caps lock key, locks it until
 * shift is pressed again. The symbols key switches between letters and symbols, the symbol-shift
 * key between the two symbol pages, and the emoji keys to and from the emoji keyboard.
 */
public class KeyboardStateTracker {
    public static final int SHIFT_OFF = 0;
    public static final int SHIFT_ON = 1;
    public static final int SHIFT_LOCKED = 2;

    private static final int LAYOUT_MAIN = 0;
    private static final int LAYOUT_EMOJI = 1;
    private static final int LAYOUT_SYMBOLS = 2;
    private static final int LAYOUT_MORE_SYMBOLS = 5;
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private static final int CODE_SHIFT = -1;
    private static final int CODE_CAPSLOCK = -2;
    private static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    private static final int CODE_EMOJI = -11;
    private static final int CODE_SYMBOL_SHIFT = -13;
    private static final int CODE_ALPHA_FROM_EMOJI = -14;

    /** The keyboards and panels the tracker switches between. */
    public interface StateListener {
        void showMainKeyboard();

        void showEmojiKeyboard();

        void showSymbolKeyboard();

        void showMoreSymbolKeyboard();

        void showNumericKeyboard();

        void showPhoneKeyboard();

        void showSettingsKeyboard();

        void hideGiphyPanel();

        void dismissKeyboardPanel();

        boolean isKeyboardPanelShown();

        void hidePanel();

        void onUpdateSelectionState();
    }

    private final StateListener listener;
    private int layout = LAYOUT_MAIN;
    private int shiftState = SHIFT_OFF;
    private int savedLayout = -1;
    private long lastShiftTime;
    private int selectionStart;
    private int selectionEnd;

    public KeyboardStateTracker(final StateListener listener) {
        this.listener = listener;
    }

    public int getShiftState() {
        return shiftState;
    }

    /** A new field starts on the main keyboard without shift, or on the layout saved before. */
    public void onStartInput() {
        shiftState = SHIFT_OFF;
        if (savedLayout == LAYOUT_SYMBOLS || savedLayout == LAYOUT_MORE_SYMBOLS) {
            setLayout(savedLayout);
        } else {
            setLayout(LAYOUT_MAIN);
        }
        savedLayout = -1;
    }

    private void setLayout(final int newLayout) {
        layout = newLayout;
        switch (newLayout) {
            case LAYOUT_SYMBOLS:
                listener.showSymbolKeyboard();
                break;
            case LAYOUT_MORE_SYMBOLS:
                listener.showMoreSymbolKeyboard();
                break;
            case LAYOUT_EMOJI:
                listener.showEmojiKeyboard();
                break;
            default:
                listener.showMainKeyboard();
                break;
        }
    }

    /** Every key code typed, after the service has handled it. */
    public void onKeyInput(final int code, final int selectionStart) {
        this.selectionStart = selectionStart;
        switch (code) {
            case CODE_SHIFT: {
                final long now = SystemClock.uptimeMillis();
                if (layout != LAYOUT_MAIN) {
                    setLayout(LAYOUT_MAIN);
                } else if (shiftState == SHIFT_OFF) {
                    shiftState = SHIFT_ON;
                } else if (shiftState == SHIFT_ON && now - lastShiftTime < DOUBLE_TAP_TIMEOUT) {
                    shiftState = SHIFT_LOCKED;
                } else {
                    shiftState = SHIFT_OFF;
                }
                lastShiftTime = now;
                setLayout(LAYOUT_MAIN);
                break;
            }
            case CODE_CAPSLOCK:
                shiftState = shiftState == SHIFT_LOCKED ? SHIFT_OFF : SHIFT_LOCKED;
                setLayout(LAYOUT_MAIN);
                break;
            case CODE_SWITCH_ALPHA_SYMBOL:
                setLayout(layout == LAYOUT_MAIN ? LAYOUT_SYMBOLS : LAYOUT_MAIN);
                break;
            case CODE_SYMBOL_SHIFT:
                setLayout(layout == LAYOUT_SYMBOLS ? LAYOUT_MORE_SYMBOLS : LAYOUT_SYMBOLS);
                break;
            case CODE_EMOJI:
                setLayout(LAYOUT_EMOJI);
                break;
            case CODE_ALPHA_FROM_EMOJI:
                setLayout(LAYOUT_MAIN);
                break;
            default:
                // A one-shot shift ends with the first character typed.
                if (code > 0 && layout == LAYOUT_MAIN && shiftState == SHIFT_ON) {
                    shiftState = SHIFT_OFF;
                    setLayout(LAYOUT_MAIN);
                }
                break;
        }
    }

    public void onFinishSliding() {
    }

    public void onStartKeyboard(final int startX, final boolean isStartingInput, final int selectionStart) {
        this.selectionStart = selectionStart;
    }

    /** A cursor jump that replaces the text drops a pending one-shot shift. */
    public void onUpdateCursor(final int x, final boolean replaceText) {
        if (replaceText && shiftState == SHIFT_ON) {
            shiftState = SHIFT_OFF;
            setLayout(LAYOUT_MAIN);
        }
    }

    public void onRefreshInputState() {
        listener.onUpdateSelectionState();
    }

    /** Keeps the symbols page for the next field. */
    public void onSaveState() {
        savedLayout = layout;
    }

    public void onUpdateSelection(final int start, final int end) {
        selectionStart = start;
        selectionEnd = end;
    }
}

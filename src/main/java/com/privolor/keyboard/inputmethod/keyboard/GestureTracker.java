/*
 * Turns touch events into key input. processMotionEvent sends moves to every pointer's tracker,
 * and downs, ups and cancels to the tracker it is called on. That tracker presses the key found by
 * the key detector, arms timers through the handler's TimerProxy, and on release sends a code or
 * text to the shared action listener. While a long-press panel is attached, the pointer's events
 * go to the panel instead. Delays, detector and listener are static and shared.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Follows one pointer over the keyboard: presses the key under it, sends the key's code or text
 * to the action listener when it goes up, repeats the delete key while held, opens the long-press
 * panel through the view and hands the pointer to that panel while it shows. One tracker exists
 * per pointer id; the keyboard, detector and listener are shared by all of them.
 */
public final class GestureTracker {

    /** The view that draws keys, previews and panels. */
    public interface DrawingProxy {
        void invalidateKey(Key key);

        void updateKeyPreview(GestureTracker tracker);

        void dismissKeyPreview(GestureTracker tracker);

        void onFloatingPreviewChanged(GestureTracker tracker, boolean disabling);

        void onCancelKeyPress(GestureTracker tracker);

        void switchToPressAnimation();

        void switchToIdleAnimation();

        void onAnimationStateChanged(boolean animating);
    }

    /** The view that owns the trackers. */
    public interface KeyEventHandler {
        KeyDetector getKeyDetector();

        KeyEventHandler getKeyboardActionListener();

        TimerProxy getTimerProxy();

        void onLongPressKey(GestureTracker tracker);

        boolean isShowingMoreKeysPanel();
    }

    /** Timers for the long press and the key repeat. */
    public interface TimerProxy {
        void startLongPressTimer(GestureTracker tracker, int delay);

        void cancelLongPress();

        void startKeyRepeatTimer(GestureTracker tracker, int delay);

        void cancelKeyRepeatTimer();

        boolean isTimerActive();

        void cancelTimers();

        void cancelAllMessages();

        void cancelTouchTracking();

        boolean isGestureInProgress();

        void onKeyboardChanged();
    }

    /**
     * Indexed by pointer id: entry i is the tracker for pointer i, and entries are never removed.
     */
    private static final ArrayList<GestureTracker> TRACKERS = new ArrayList<>();
    private static KeyDetector keyDetector;
    /**
     * Never null, as setKeyboardActionListener replaces null with EMPTY_LISTENER, so calls need no
     * null check.
     */
    private static KeyboardMode listener = KeyboardMode.EMPTY_LISTENER;
    private static boolean batchInputEnabled;
    private static boolean autoCapitalization;
    /**
     * Defaults in milliseconds, kept until setParameters finds the attributes.
     */
    private static int longPressDelay = 400;
    private static int keyRepeatStartDelay = 400;
    private static int keyRepeatInterval = 50;

    public final int pointerId;
    private DrawingProxy drawingProxy;
    private KeyEventHandler handler;
    private Key currentKey;
    private PointerListener moreKeysPanel;
    private int lastX;
    private int lastY;
    /**
     * Offset added to every y before hit testing; during a move processMotionEvent copies it to
     * each tracker.
     */
    private int translateY;
    /**
     * longPressed and repeated suppress the key's own input on release; active records whether the
     * last down found a key.
     */
    private boolean longPressed;
    private boolean repeated;
    private boolean active;

    private GestureTracker(final int pointerId) {
        this.pointerId = pointerId;
    }

    public static void init(final Resources res, final boolean needsPhantomSuddenMoveEventHack) {
    }

    /** Reads the long-press delay (position 15) and the repeat timings (16, 17). */
    public static void setParameters(final TypedArray mainKeyboardViewAttr) {
        // Each getInt falls back to the current value, so a missing attribute keeps the default or
        // an earlier setting.
        longPressDelay = mainKeyboardViewAttr.getInt(15, longPressDelay);
        keyRepeatStartDelay = mainKeyboardViewAttr.getInt(16, keyRepeatStartDelay);
        keyRepeatInterval = mainKeyboardViewAttr.getInt(17, keyRepeatInterval);
    }

    public static void setKeyDetector(final KeyDetector detector) {
        keyDetector = detector;
        // Pressed keys came from the old detector, so every tracker is reset without sending
        // input.
        cancelAllTrackers();
    }

    public static void setKeyboardActionListener(final KeyboardMode actionListener) {
        listener = actionListener != null ? actionListener : KeyboardMode.EMPTY_LISTENER;
    }

    public static void setBatchInputEnabled(final boolean enabled) {
        batchInputEnabled = enabled;
    }

    public static void setAutoCapitalization(final boolean enabled) {
        autoCapitalization = enabled;
    }

    public static GestureTracker getTracker(final int id, final KeyEventHandler handler) {
        // Grows the list up to id: with one tracker and id 3, trackers 1, 2 and 3 are created, so
        // get(id) is in range.
        for (int i = TRACKERS.size(); i <= id; i++) {
            TRACKERS.add(new GestureTracker(i));
        }
        final GestureTracker tracker = TRACKERS.get(id);
        // The handler is refreshed on each lookup, so a tracker follows whichever view last asked
        // for it.
        tracker.setHandler(handler);
        return tracker;
    }

    public static boolean isAnyTrackerActive() {
        for (final GestureTracker tracker : TRACKERS) {
            if (tracker.active) return true;
        }
        return false;
    }

    /** Releases every pressed key without sending it. */
    public static void cancelAllTrackers() {
        for (final GestureTracker tracker : TRACKERS) {
            tracker.cancelTracking();
        }
    }

    public static void dismissAllKeyPreviews() {
        for (final GestureTracker tracker : TRACKERS) {
            if (tracker.drawingProxy != null && tracker.currentKey != null) {
                tracker.drawingProxy.dismissKeyPreview(tracker);
            }
        }
    }

    public static void dismissAllMoreKeysPanels() {
        for (final GestureTracker tracker : TRACKERS) {
            if (tracker.moreKeysPanel != null) {
                final PointerListener panel = tracker.moreKeysPanel;
                // The field is cleared before cancel(), so anything reached from cancel() already
                // sees the tracker without a panel.
                tracker.moreKeysPanel = null;
                panel.cancel();
            }
        }
    }

    private void setHandler(final KeyEventHandler handler) {
        this.handler = handler;
        // A handler that does not draw leaves the earlier drawingProxy in place.
        if (handler instanceof DrawingProxy) {
            drawingProxy = (DrawingProxy) handler;
        }
    }

    public Key getKey() {
        return currentKey;
    }

    public void getLastCoordinates(final int[] out) {
        // out needs at least two slots: x, then y.
        out[0] = lastX;
        out[1] = lastY;
    }

    public void setTranslateY(final int translateY) {
        this.translateY = translateY;
    }

    /** The panel now gets this pointer's moves and its up. */
    public void onShowMoreKeysPanel(final PointerListener panel) {
        moreKeysPanel = panel;
        // If the panel is dismissed before the up, this keeps later moves from sliding to other
        // keys and keeps the up from sending a code.
        longPressed = true;
        // The panel starts at the pointer's last position, stamped with wall-clock time rather
        // than an event time.
        panel.onDown(lastX, lastY, pointerId, System.currentTimeMillis());
    }

    /** The long press was used up, so the key's own code is not sent on release. */
    public void onLongPressed() {
        longPressed = true;
        handler.getTimerProxy().cancelKeyRepeatTimer();
        // Only the look is released; currentKey stays, so the up still sends onReleaseKey for it.
        releaseKey(false);
    }

    /** Called by the repeat timer while the key is held. */
    public void onKeyRepeat() {
        final Key key = currentKey;
        if (key == null) return;
        // repeated stops the up from sending the code again: with the default 400 ms start and 50
        // ms interval, holding delete for about 520 ms repeats at 400, 450 and 500 ms and sends
        // nothing on release.
        repeated = true;
        listener.onPressKey(key.getCode(), 1, true);
        listener.onCodeInput(key.getCode(), lastX, lastY);
        handler.getTimerProxy().startKeyRepeatTimer(this, keyRepeatInterval);
    }

    public void processMotionEvent(final Context context, final MotionEvent event, final KeyEventHandler handler) {
        setHandler(handler);
        final int action = event.getActionMasked();
        final long eventTime = event.getEventTime();
        // A move carries every pointer, so each pointer's tracker is updated, and trackers are
        // created for new ids.
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                final GestureTracker tracker = getTracker(event.getPointerId(i), handler);
                tracker.setTranslateY(translateY);
                tracker.onMoveEvent((int) event.getX(i), (int) event.getY(i) + translateY, eventTime);
            }
            return;
        }
        // Other actions concern one pointer, found by the action index, but this tracker handles
        // them, so the caller must call this on that pointer's tracker.
        final int index = event.getActionIndex();
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index) + translateY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTracking();
                break;
        }
    }

    private Key detectKey(final int x, final int y) {
        // The handler's detector wins over the static one; with neither, no key is hit.
        final KeyDetector detector = handler != null && handler.getKeyDetector() != null
                ? handler.getKeyDetector() : keyDetector;
        return detector != null ? detector.detectHitKey(x, y) : null;
    }

    private void onDownEvent(final int x, final int y, final long eventTime) {
        lastX = x;
        lastY = y;
        // While a panel is attached, the down goes to it and the key state is left alone.
        if (moreKeysPanel != null) {
            moreKeysPanel.onDown(x, y, pointerId, eventTime);
            return;
        }
        longPressed = false;
        repeated = false;
        final Key key = detectKey(x, y);
        // A down on no key leaves active false, so later moves and the up send nothing.
        if (key == null) return;
        active = true;
        pressKey(key);
    }

    private void pressKey(final Key key) {
        currentKey = key;
        key.onPressed();
        listener.onPressKey(key.getCode(), 0, true);
        if (drawingProxy != null) {
            drawingProxy.invalidateKey(key);
            drawingProxy.switchToPressAnimation();
            if (!key.noKeyPreview()) {
                drawingProxy.updateKeyPreview(this);
            }
        }
        // handler must be set here, since its timer proxy is fetched without a null check.
        final TimerProxy timer = handler.getTimerProxy();
        // Only delete repeats: its first repeat comes after keyRepeatStartDelay, later ones after
        // keyRepeatInterval.
        if (key.getCode() == KeyboardLayoutSet.CODE_DELETE) {
            timer.startKeyRepeatTimer(this, keyRepeatStartDelay);
        }
        // A long press is armed only for keys with more keys, the space key and code -10; other
        // keys never reach onLongPressKey.
        if (key.getMoreKeys() != null || key.getCode() == ' ' || key.getCode() == -10) {
            timer.startLongPressTimer(this, longPressDelay);
        }
    }

    private void releaseKey(final boolean withSliding) {
        final Key key = currentKey;
        if (key == null) return;
        key.onReleased();
        if (drawingProxy != null) {
            drawingProxy.invalidateKey(key);
            drawingProxy.dismissKeyPreview(this);
            drawingProxy.switchToIdleAnimation();
        }
    }

    private void onMoveEvent(final int x, final int y, final long eventTime) {
        lastX = x;
        lastY = y;
        if (moreKeysPanel != null) {
            moreKeysPanel.onMove(x, y, pointerId, eventTime);
            return;
        }
        // After a long press, sliding is ignored, so the held key stays the one the long press
        // belongs to.
        if (!active || longPressed) return;
        final Key key = detectKey(x, y);
        // Staying on the same key, or moving over no key, keeps the current press.
        if (key == currentKey || key == null) return;
        // Sliding onto another key: the old one is released without input.
        final TimerProxy timer = handler.getTimerProxy();
        timer.cancelLongPress();
        timer.cancelKeyRepeatTimer();
        releaseKey(true);
        // currentKey still holds the old key here, since releaseKey does not clear it; pressKey
        // below replaces it, so this order matters.
        listener.onReleaseKey(currentKey.getCode(), true);
        pressKey(key);
    }

    private void onUpEvent(final int x, final int y, final long eventTime) {
        lastX = x;
        lastY = y;
        final TimerProxy timer = handler != null ? handler.getTimerProxy() : null;
        if (timer != null) {
            // Timers stop first, so neither a long press nor a repeat fires after the pointer is
            // up.
            timer.cancelLongPress();
            timer.cancelKeyRepeatTimer();
        }
        active = false;
        if (moreKeysPanel != null) {
            final PointerListener panel = moreKeysPanel;
            moreKeysPanel = null;
            // The panel gets the up and is then cancelled; the listener gets no release for the
            // original key.
            panel.onUp(x, y, pointerId, eventTime);
            panel.cancel();
            currentKey = null;
            return;
        }
        final Key key = currentKey;
        if (key == null) return;
        releaseKey(false);
        // A tap on a code -4 key sends its output text and any other key its code; after a long
        // press or any repeat only the release below is sent.
        if (!longPressed && !repeated) {
            if (key.getCode() == Key.CODE_OUTPUT_TEXT) {
                listener.onTextInput(key.getOutputText());
            } else {
                listener.onCodeInput(key.getCode(), x, y);
            }
        }
        listener.onReleaseKey(key.getCode(), false);
        currentKey = null;
    }

    private void cancelTracking() {
        // Unlike the up, a cancel tells the listener nothing: no input and no onReleaseKey.
        active = false;
        if (currentKey != null) {
            releaseKey(false);
            if (drawingProxy != null) {
                drawingProxy.onCancelKeyPress(this);
            }
            currentKey = null;
        }
    }
}

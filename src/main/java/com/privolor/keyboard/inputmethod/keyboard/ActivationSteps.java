/*
 * Schedules long-press and key-repeat timeouts as delayed messages that carry their
 * GestureTracker, and when one arrives calls back into the owning view or the tracker. The cancel
 * methods remove pending messages, and cancelling touch tracking also resets every tracker.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.os.Message;

import cd.WeakOwnerHandler;

/**
 * The touch timers of a keyboard view: message 1 is a pending long press, message 2 a pending
 * key repeat. Both carry their tracker and run on the main looper.
 */
public class ActivationSteps<T extends GestureTracker.KeyEventHandler> extends WeakOwnerHandler<T>
        implements GestureTracker.TimerProxy {
    private static final int MSG_LONGPRESS_KEY = 1;
    private static final int MSG_REPEAT_KEY = 2;

    private final int ignoreAltCodeKeyTimeout;

    public ActivationSteps(final T owner, final TypedArray mainKeyboardViewAttr) {
        super(owner);
        ignoreAltCodeKeyTimeout = mainKeyboardViewAttr.getInt(18, 0);
    }

    @Override
    public void handleMessage(final Message msg) {
        final T owner = getOwner();
        // With no owner left the message is dropped, so neither the long press nor the repeat
        // fires.
        if (owner == null) return;
        // msg.obj must be the GestureTracker passed to obtainMessage by the start methods below.
        final GestureTracker tracker = (GestureTracker) msg.obj;
        switch (msg.what) {
            case MSG_LONGPRESS_KEY:
                // A firing long press clears any pending repeat first, so a key that had both
                // timers stops repeating once its long press is handled.
                cancelKeyRepeatTimer();
                owner.onLongPressKey(tracker);
                break;
            case MSG_REPEAT_KEY:
                tracker.onKeyRepeat();
                break;
        }
    }

    @Override
    public void startLongPressTimer(final GestureTracker tracker, final int delay) {
        // Any earlier long press is removed first, so at most one is pending; a delay of zero or
        // less leaves none pending at all.
        cancelLongPress();
        if (delay <= 0) return;
        sendMessageDelayed(obtainMessage(MSG_LONGPRESS_KEY, tracker), delay);
    }

    @Override
    public void cancelLongPress() {
        removeMessages(MSG_LONGPRESS_KEY);
    }

    @Override
    public void startKeyRepeatTimer(final GestureTracker tracker, final int delay) {
        // Replaces a pending repeat; unlike the long press, a zero delay still posts the message.
        removeMessages(MSG_REPEAT_KEY);
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, tracker), delay);
    }

    @Override
    public void cancelKeyRepeatTimer() {
        removeMessages(MSG_REPEAT_KEY);
    }

    @Override
    public boolean isTimerActive() {
        return hasMessages(MSG_LONGPRESS_KEY) || hasMessages(MSG_REPEAT_KEY);
    }

    @Override
    public void cancelTimers() {
        cancelLongPress();
        cancelKeyRepeatTimer();
    }

    @Override
    public void cancelAllMessages() {
        cancelTimers();
    }

    @Override
    public void cancelTouchTracking() {
        // Besides the timers, every tracker drops its pressed key without sending input.
        cancelTimers();
        GestureTracker.cancelAllTrackers();
    }

    @Override
    public boolean isGestureInProgress() {
        return GestureTracker.isAnyTrackerActive();
    }

    @Override
    public void onKeyboardChanged() {
        cancelTimers();
    }
}

/*
 * Tracks and drives the soft keyboard through one shared instance. register must run with an
 * activity before hideKeyboard or showKeyboard, because it subscribes to the global event bus and
 * fetches the InputMethodManager those calls use. Show and hide requests set showing or hiding
 * right away. Keyboard events from the bus set visible, hidden or hiding. State updates are
 * dropped while the app reports its activity as destroyed.
 */
package com.privolor.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.privolor.app.AppState;

import events.KeyboardEvent;

import app.logging.CrashLogger;

import app.events.Subscribe;

import app.util.GlobalEventBus;

public class SoftKeyboardManager {
    static SoftKeyboardManager instance;
    private State state;
    InputMethodManager inputMethodManager;

    public enum State {
        showing, visible, hiding, hidden

    }

    /**
     * Static and independent of register, because it fetches the input method service from the
     * given context.
     */
    public static void showKeyboardImplicit(Context context)
    {
        Log.d("SoftKeyboardManager", "doShowImplicitHideNotAlways");
        ((InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Not synchronized. Every caller shares this one instance.
     */
    public static SoftKeyboardManager getInstance() {
        if (instance == null) {
            instance = new SoftKeyboardManager();
        }
        return instance;
    }

    private void setState(State newState) {
        // While the activity is destroyed, state keeps its last value, so isKeyboardVisible keeps
        // answering from it.
        if (AppState.getInstance().activityState == AppState.ActivityState.Destroyed) {
            Log.d("SoftKeyboardManager", "activity destroyed, not setting state " + newState + " state remains " + state);
            return;
        }

        if (state != newState)
            Log.d("SoftKeyboardManager", "state " + newState+ " activity " + AppState.getInstance().activityState);
        state = newState;
    }
    public void unregister() {
        try {
            // Any exception from the bus is swallowed, so unregister can be called without
            // checking registration first.
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }

    }

    public void hideKeyboard() {
        CrashLogger.logBreadcrumb("SoftKeyboardManager", "doHide ");

        // toggleSoftInput flips the current visibility rather than forcing the keyboard hidden.
        // State is set to hiding until a bus event reports the outcome.
        inputMethodManager.toggleSoftInput(0, 0);
        setState(State.hiding);
    }

    public void hideKeyboardFromWindow(Activity activity) {
        if (activity == null) {
            CrashLogger.logBreadcrumb("SoftKeyboardManager", "doHideFromWindow activity null");
            return;
        }
        CrashLogger.logBreadcrumb("SoftKeyboardManager", "doHideFromWindow");
        try {
            // getCurrentFocus can return null. The resulting exception is caught and recorded, not
            // thrown.
            if (activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }

    }

    public void showKeyboard() {
        CrashLogger.logBreadcrumb("SoftKeyboardManager", "doShow ");
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        setState(State.showing);

    }

    public void register(Activity activity) {
        try {
            GlobalEventBus.getBus().register(this);

        } catch (Exception e) {
        }
        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

    }

    public boolean isKeyboardVisible() {
        // Before register it reports false whatever the state.
        if(inputMethodManager == null) { return false; }

        // showing doesn't count. Only a window.visible event makes this true.
        return this.state == State.visible;
    }

    public void resetState() {
        Log.d("SoftKeyboardManager", "Resetting keyboard state to hidden " );
        setState(State.hidden);
    }


    @Subscribe
    public void onKeyboardEvent(KeyboardEvent e) {
        // Event types other than the three below leave the state unchanged.
        switch (e.type) {
            case "window.visible":
                setState(State.visible);
                break;
            case "window.hidden":
                setState(State.hidden);
                break;

            case "window.hiding":
                setState(State.hiding);
                break;

        }
    }
}

package com.privolor.keyboard.helper;

import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.util.GlobalEventBus;

/**
 * The steps of turning the keyboard on: STEP1 enable it in the system's input settings, STEP2
 * pick it as the current input method, STEP3 done. STEP_INVALID when there is nothing to check
 * against (no context).
 */
public enum ActivationStep {
    STEP1,
    STEP2,
    STEP3,
    STEP_INVALID;

    private static final String KEY_ACTIVATION_COMPLETED = "key_activation_step_completed";

    /**
     * Posted when the current input method may have changed.
     */
    public static class InputMethodChangedEvent {
    }

    /**
     * Posted when the keyboard's enabled or selected state may have changed.
     */
    public static class ActivationChangedEvent {
    }

    /**
     * Posted when the activation steps have been completed.
     */
    public static class StepCompletedEvent {
    }

    public static ActivationStep getCurrentStep(Context context) {
        if (context == null) {
            return STEP_INVALID;
        }
        if (!isKeyboardEnabled(context)) {
            return STEP1;
        }
        if (!isKeyboardSelected(context)) {
            return STEP2;
        }
        return STEP3;
    }

    /**
     * True when one of this app's input methods is enabled in the system settings.
     */
    public static boolean isKeyboardEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's input method is the current one.
     */
    public static boolean isKeyboardSelected(Context context) {
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName component = current == null ? null : ComponentName.unflattenFromString(current);
        return component != null && context.getPackageName().equals(component.getPackageName());
    }

    public static void markCompleted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_ACTIVATION_COMPLETED, true).apply();
        GlobalEventBus.getBus().post(new StepCompletedEvent());
    }

    public static boolean isCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_ACTIVATION_COMPLETED, false);
    }
}

/*
 * Picks which ad flow variant this install runs by asking SplitMessages to choose one
 * VariantStateMachine value under the "adStateMachine" key.
 */
package com.privolor.split.tests;

import android.content.Context;

import app.logging.CrashLogger;
import app.text.SplitMessages;

public class SecondAdSplit {

    public static VariantStateMachine getStateMachine(Context context) {
        VariantStateMachine ret = null;
        try {
            ret = new SplitMessages<VariantStateMachine>(context, "adStateMachine", VariantStateMachine.values()).selectGroup();
        } catch (Exception e) {
            // Any failure is logged and the method returns null, so callers must handle a missing
            // variant.
            CrashLogger.recordException(e);
        }
        return ret;
    }

    public enum VariantStateMachine {
        OnStart, CoverClickLoop
    }
}

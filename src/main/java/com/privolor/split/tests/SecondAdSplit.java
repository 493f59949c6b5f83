package com.privolor.split.tests;

import android.content.Context;

import com.privolor.logging.ErrorLogger;
import com.privolor.split.StateMachineLoader;

public class SecondAdSplit {

    /**
     * Returns null if loading the variant throws; the exception is only logged, so callers must
     * handle null.
     */
    public static VariantStateMachine getStateMachine(Context context) {
        VariantStateMachine ret = null;
        try {
            ret = (VariantStateMachine) new StateMachineLoader<VariantStateMachine>(context, "adStateMachine", VariantStateMachine.values()).getVariant();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return ret;
    }

    public enum VariantStateMachine {
        OnStart, CoverClickLoop
    }
}

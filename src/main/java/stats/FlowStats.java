/*
 * Maps activation steps and app-open contexts to analytics labels by enum name, so a null value
 * still yields the label "none".
 */
package stats;

import com.privolor.app.AppState;
import com.privolor.keyboard.helper.ActivationStep;

/**
 * Analytics labels of the activation flow.
 */
public class FlowStats {

    public static class Labels {

        public static String forStep(ActivationStep step) {
            return step == null ? "none" : step.name();
        }

        public static String forContext(AppState.AppOpenContext context) {
            return context == null ? "none" : context.name();
        }
    }
}

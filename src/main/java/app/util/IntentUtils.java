package app.util;

import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtils {

    /**
     * The intent's action, data and extras on one line, for logs; "null" for no intent.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        return "Intent{action=" + intent.getAction() + ", data=" + intent.getDataString()
                + ", extras=" + MediaUtils.bundleToString(intent.getExtras()) + "}";
    }
}

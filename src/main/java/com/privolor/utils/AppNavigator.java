package com.privolor.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Screen navigation that only needs a context.
 */
public class AppNavigator {

    /**
     * Goes back as the back key would; does nothing when the context is not an activity.
     */
    public static void navigateBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}

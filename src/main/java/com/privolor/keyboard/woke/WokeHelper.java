package com.privolor.keyboard.woke;

import android.content.Context;

/**
 * Sets up the woke files at application start: the bundled "woke" assets are copied into the
 * files directory when their stamp changed. The native part (runNativeSetup and the renderers)
 * needs the woke renderer library, which the app does not load.
 */
public class WokeHelper extends WokeSetupBase {

    public static void init(Context context) {
        setup(context);
    }
}

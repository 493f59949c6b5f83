/*
 * On process start, passes itself and a new Crashlytics instance to c_2.a, then starts the
 * audience SDK only when its feature flag is on.
 */
package com.privolor.keyboard.app;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import b.a.a.a.c_2;

import com.crashlytics.android.Crashlytics;
import com.oneaudience.sdk.OneAudience;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.keyboard.logging.Logger;

public class WaveKeyboardApp extends MultiDexApplication {

    @Override
    public void onCreate() {

        super.onCreate();
        c_2.a(this, new Crashlytics());
        Log.d("WaveKeyboardApp", "onCreate");

        if (FeatureFlag.SDK_ONEAUDIENCE.isEnabled()) {
            // An init failure is logged, not rethrown, so the optional SDK cannot stop the app
            // from starting.
            try {
                OneAudience.init(this, "YOUR_ONEAUDIENCE_APP_KEY");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}

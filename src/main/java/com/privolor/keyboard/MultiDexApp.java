/*
 * Application class that inherits multidex support from MultiDexApplication.
 */
package com.privolor.keyboard;

import android.support.multidex.MultiDexApplication;

public class MultiDexApp extends MultiDexApplication {
}

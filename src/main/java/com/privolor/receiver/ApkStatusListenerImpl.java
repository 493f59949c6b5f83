/*
 * Fills in the parent's hook by posting an ApkStatusEvent when a theme is installed or the
 * selected theme is removed.
 */
package com.privolor.receiver;

import android.content.Context;

import app.util.GlobalEventBus;

public class ApkStatusListenerImpl extends ApkStatusListener {
    @Override
    protected void onThemePackageChanged(Context context) {
        GlobalEventBus.getBus().post(new ApkStatusEvent());
    }
}

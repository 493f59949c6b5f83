/*
 * Reloads the interstitial for a listener's id and activity; exceptions go to CrashLogger instead
 * of propagating out of the posted task.
 */
package com.privolor.ad;

import app.logging.CrashLogger;

class DismissRunnable implements Runnable {
    final InterstitialListener listener;

    DismissRunnable(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            FacebookAds.retryInterstitial(listener.ads, listener.interstitialId,listener.activity);
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }

    }
}

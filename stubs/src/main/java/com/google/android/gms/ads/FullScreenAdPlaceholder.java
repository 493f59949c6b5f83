// Part of the Google Mobile Ads (play-services-ads) stand-in: what the stand-in's full-screen ads (app-open,
// interstitial, rewarded) share: their ad unit, response info, callbacks, and the "Ad" view that show() puts up.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAdPlaceholder {

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAdPlaceholder(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = ResponseInfo.forAdMob();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Covers the activity with the "Ad" view; onWatched runs once it has been seen, before dismissal. */
    protected void present(Activity activity, Runnable onWatched) {
        boolean again = shown;
        shown = true;
        AdPlaceholder.presentFullScreen(activity, fullScreenContentCallback, again, onWatched);
    }
}

// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.InterstitialAd:
// loadAd() reports loaded after a post to the main thread; show() covers the front activity with a plain "Ad"
// view and reports displayed and the impression, then dismissed when the view is tapped.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        StandIn.track(context);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        Activity activity = StandIn.frontActivity(context);
        if (!loaded || destroyed || activity == null) return false;
        loaded = false;
        boolean shown = StandIn.showFullScreen(activity, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        if (shown && listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return shown;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}

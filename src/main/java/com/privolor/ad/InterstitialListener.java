/*
 * Forwards Facebook interstitial events for one id to the FacebookAds instance that owns it. Load,
 * error, click and display events reach its AdCallback through package accessors, and a loaded ad
 * is also pushed to its interstitial subject. A dismissal schedules a reload through
 * DismissRunnable and then reports the dismissal.
 */
package com.privolor.ad;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.privolor.ui.activity.BaseActivity;

class InterstitialListener implements InterstitialAdListener {
    final FacebookAds ads;
    final FacebookInterstitialId interstitialId;
    /**
     * Must be a BaseActivity, because onInterstitialDismissed casts it to reach its handler.
     */
    final Activity activity;

    InterstitialListener(FacebookAds ads, FacebookInterstitialId interstitialId, Activity activity) {
        this.ads = ads;
        this.interstitialId = interstitialId;
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (FacebookAds.getCallback(ads) != null)
            FacebookAds.getCallback(ads).onAdError(AdCallback.AdType.interstitialAd, "fb",adError != null ? adError.getErrorCode() : -1,interstitialId.name());

    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (FacebookAds.getInterstitialAdSubject(ads) != null)
            FacebookAds.getInterstitialAdSubject(ads).onNext(ad);

        if (FacebookAds.getCallback(ads)!= null)
            FacebookAds.getCallback(ads).onAdLoaded(AdCallback.AdType.interstitialAd, "fb",interstitialId.name());
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (FacebookAds.getCallback(ads)!= null)
            FacebookAds.getCallback(ads).onAdClicked(AdCallback.AdType.interstitialAd,"fb",interstitialId.name(),0,false);

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("FacebookAds", "onLoggingImpression " + ad);

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (FacebookAds.getCallback(ads)!= null)
            FacebookAds.getCallback(ads).onAdShown(AdCallback.AdType.interstitialAd, "fb",interstitialId.name());
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Load the next ad a few seconds after this one is dismissed.
        ((BaseActivity) activity).handler.postDelayed(new DismissRunnable(this), 3000);


        if (FacebookAds.getCallback(ads)!= null)
            FacebookAds.getCallback(ads).onAdDismissed(AdCallback.AdType.interstitialAd,"fb",interstitialId.name());
    }
}

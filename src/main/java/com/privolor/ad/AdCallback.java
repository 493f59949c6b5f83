/*
 * Receives ad lifecycle events, each tagged with the ad kind, a network label and a placement
 * name; FacebookAds and InterstitialListener report requests, load starts, loads, errors,
 * displays, clicks and dismissals through it.
 */
package com.privolor.ad;

public interface AdCallback {
    enum AdType {nativeAd, interstitialAd, bannerAd}

    void onAdDismissed(AdType type, String network, String placementName);

    void onAdError(AdType type, String network, int errorCode, String placementName);

    void onAdLoadStarted(AdType type, String network, String placementName);

    void onAdLoaded(AdType type, String network, String placementName);

    void onAdShown(AdType type, String network, String placementName);

    void onAdRequested(AdType type, String network, String placementName);

    void onAdClicked(AdType type, String network, String placementName, int position, boolean closeDetail);
}

// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.AdListener.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    /** Added late in the 4.x line; older listeners do not implement it. */
    default void onLoggingImpression(Ad ad) {}
}

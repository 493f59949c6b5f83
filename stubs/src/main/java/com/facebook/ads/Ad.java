// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.Ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();

    String getPlacementId();
}

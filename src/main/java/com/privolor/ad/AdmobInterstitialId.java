/*
 * Maps each interstitial placement to the AdMob ad unit id it loads.
 */
package com.privolor.ad;

public enum AdmobInterstitialId {
    Detail("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    public String adUnitId;

    AdmobInterstitialId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}

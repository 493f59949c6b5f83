/*
 * Lists interstitial placements; loadAllInterstitials loads the enabled ones, and getDefault names
 * the one to fall back on.
 */
package com.privolor.ad;

public enum FacebookInterstitialId {
    Wave_Interstitial("");


    public String placementId;
    boolean enabled = true;


    FacebookInterstitialId(String placementId) {
        this.placementId = placementId;
    }

    public static FacebookInterstitialId getDefault(){
        return Wave_Interstitial;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

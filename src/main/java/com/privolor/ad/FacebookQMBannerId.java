/*
 * Lists three banner slots, each exposing its placement id only through getPlacementId.
 */
package com.privolor.ad;

public enum FacebookQMBannerId {
    QM_Quick_Actions_Banner(""),
    QM_Settings_Banner(""),
    QM_NativeAd("");

    private String placementId;

    FacebookQMBannerId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}

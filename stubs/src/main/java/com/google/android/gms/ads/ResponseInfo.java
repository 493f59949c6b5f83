// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.ResponseInfo.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;
    private final String adapterClassName;

    public ResponseInfo(String responseId, String adapterClassName) {
        this.responseId = responseId;
        this.adapterClassName = adapterClassName;
    }

    /** A stand-in ad always comes from the AdMob network itself. */
    public static ResponseInfo forAdMob() {
        return new ResponseInfo(java.util.UUID.randomUUID().toString(), "com.google.ads.mediation.admob.AdMobAdapter");
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}

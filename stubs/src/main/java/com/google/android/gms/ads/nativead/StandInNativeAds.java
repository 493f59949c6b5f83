// Stand-in for Google Mobile Ads (play-services-ads): not part of the real SDK. Lets the stand-in AdLoader make
// the placeholder native ad.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public final class StandInNativeAds {
    private StandInNativeAds() {}

    public static NativeAd create(AdListener adListener) {
        return NativeAd.placeholder(adListener);
    }
}

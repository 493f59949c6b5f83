/*
 * Event posted on the global bus by FacebookAds when a native ad finishes loading.
 */
package com.privolor.ad;

import com.facebook.ads.NativeAd;

public class BannerAdEvent {

    public final Type type;
    public NativeAd nativeAd;

    public BannerAdEvent(NativeAd nativeAd, Type type) {
        this.nativeAd = nativeAd;
        this.type = type;
    }

    public enum Type {
        Loaded
    }
}

/*
 * Immutable holder for a native ad from either Facebook Audience Network or AdMob. Each factory
 * fills one field, leaves the other null and sets isEmpty to false, while EMPTY has no ad and
 * isEmpty set to true. Callers use hasAdMob and hasFacebook to decide which SDK renders it.
 */
package ads.nativead;

import com.facebook.ads.NativeAd;

public class NativeAdWrapper {
    public static final NativeAdWrapper EMPTY = new NativeAdWrapper(true, null, null);

    public final boolean isEmpty;
    public final NativeAd facebookAd;
    public final com.google.android.gms.ads.nativead.NativeAd adMobAd;

    private NativeAdWrapper(boolean empty, NativeAd facebookAd, com.google.android.gms.ads.nativead.NativeAd adMobAd) {
        this.isEmpty = empty;
        this.facebookAd = facebookAd;
        this.adMobAd = adMobAd;
    }

    public static NativeAdWrapper fromAdMob(com.google.android.gms.ads.nativead.NativeAd adMobAd) {
        return new NativeAdWrapper(false, null, adMobAd);
    }

    public static NativeAdWrapper fromFacebook(NativeAd facebookAd) {
        return new NativeAdWrapper(false, facebookAd, null);
    }

    public boolean hasAdMob() {
        return adMobAd != null;
    }

    public boolean hasFacebook() {
        return facebookAd != null;
    }

}

/*
 * Base type for ad list items: fromNativeAd wraps a NativeAd as a non-cached NativeAdItem, and
 * isEmpty and isNative test the concrete subclass.
 */
package ads.nativead;

import com.google.android.gms.ads.nativead.NativeAd;

public abstract class AdItem {

    public static AdItem fromNativeAd(NativeAd nativeAd) {
        return NativeAdItem.builder()
                .withAd(false, nativeAd)
                .build();
    }

    public boolean isEmpty() {
        return this instanceof EmptyAdItem;
    }

    public boolean isNative() {
        return this instanceof NativeAdItem;
    }
}

/*
 * Holds one NativeAd plus a cached flag that is fixed at build time through the builder, while
 * shown and loadTime stay mutable for callers to update.
 */
package ads.nativead;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdItem extends AdItem {

    public final NativeAd nativeAd;
    public final boolean cached;
    public boolean shown = false;
    /**
     * Never set in this class, so it stays 0 until a caller assigns it.
     */
    public long loadTime;

    private NativeAdItem(Builder builder) {
        this.nativeAd = builder.nativeAd;
        this.cached = builder.cached;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean cached;
        private NativeAd nativeAd;

        private Builder() {
        }

        public Builder withAd(boolean cached, NativeAd nativeAd) {
            this.cached = cached;
            this.nativeAd = nativeAd;
            return this;
        }

        public NativeAdItem build() {
            return new NativeAdItem(this);
        }
    }
}

// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.nativead.NativeAd:
// the ad an AdLoader hands back. Its assets are the plain placeholder: headline "Ad", a solid icon and image,
// and none of the optional assets (body, price, store, rating) a network may leave out.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract ResponseInfo getResponseInfo();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void destroy();

    /** Stand-in only: the placeholder ad an AdLoader hands back. */
    static NativeAd placeholder(AdListener adListener) {
        return new PlaceholderNativeAd(adListener);
    }

    static final class PlaceholderNativeAd extends NativeAd {
        final AdListener adListener;
        private final ResponseInfo responseInfo = ResponseInfo.forAdMob();
        private boolean impressionRecorded;
        private boolean destroyed;

        PlaceholderNativeAd(AdListener adListener) {
            this.adListener = adListener;
        }

        private static Image solid(final int color) {
            return new Image() {
                @Override
                public Drawable getDrawable() {
                    return new ColorDrawable(color);
                }

                // No URI here, while the SDK's images carry the address they were loaded from;
                // only getDrawable() gives the image.
                @Override
                public Uri getUri() {
                    return null;
                }

                @Override
                public double getScale() {
                    return 1.0;
                }
            };
        }

        void recordImpression() {
            if (impressionRecorded || destroyed) return;
            impressionRecorded = true;
            if (adListener != null) adListener.onAdImpression();
        }

        void performClick() {
            if (destroyed || adListener == null) return;
            adListener.onAdClicked();
            adListener.onAdOpened();
            // Nothing is opened, so the user is back at once.
            adListener.onAdClosed();
        }

        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return null;
        }

        /**
         * Always "Open", where the SDK returns the call-to-action text of the served ad.
         */
        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public Image getIcon() {
            return solid(Color.GRAY);
        }

        @Override
        public List<Image> getImages() {
            return Collections.singletonList(solid(Color.DKGRAY));
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return null;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
            // The placeholder earns nothing, so no paid event ever comes.
        }

        /**
         * This only stops later impressions and clicks from reaching the listener; the listener
         * reference and click handlers stay in place.
         */
        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}

// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.nativead.NativeAdView:
// holds the asset views; with an ad set, it records the impression once it is on screen and reports a tap on an
// asset view as a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View imageView;
    private View priceView;
    private View storeView;
    private View starRatingView;
    private View advertiserView;
    private View adChoicesView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View view) { headlineView = view; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getIconView() { return iconView; }
    public void setIconView(View view) { iconView = view; }
    public View getImageView() { return imageView; }
    public void setImageView(View view) { imageView = view; }
    public View getPriceView() { return priceView; }
    public void setPriceView(View view) { priceView = view; }
    public View getStoreView() { return storeView; }
    public void setStoreView(View view) { storeView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getAdChoicesView() { return adChoicesView; }
    public void setAdChoicesView(View view) { adChoicesView = view; }
    public MediaView getMediaView() { return mediaView; }
    public void setMediaView(MediaView view) { mediaView = view; }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        if (mediaView != null) mediaView.showAd(ad);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAd instanceof NativeAd.PlaceholderNativeAd) ((NativeAd.PlaceholderNativeAd) nativeAd).performClick();
            }
        };
        for (View v : new View[] {headlineView, bodyView, callToActionView, iconView, imageView, priceView, storeView, starRatingView, advertiserView, mediaView}) {
            if (v != null) v.setOnClickListener(click);
        }
        if (isAttachedToWindow()) recordImpression();
    }

    public void destroy() {
        nativeAd = null;
    }

    /**
     * An impression is recorded as soon as the view is attached with an ad set, with no check of
     * how much of it is visible, unlike the SDK, which waits for the ad to be on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (nativeAd instanceof NativeAd.PlaceholderNativeAd) ((NativeAd.PlaceholderNativeAd) nativeAd).recordImpression();
    }
}

// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.MediaView: shows the
// placeholder (a solid view with the word "Ad") for the ad it is given.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            addView(StandIn.placeholder(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

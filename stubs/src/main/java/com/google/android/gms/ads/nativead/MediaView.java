// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.nativead.MediaView:
// shows the placeholder's main image (a solid view with the word "Ad").
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdPlaceholder;

public class MediaView extends FrameLayout {

    private ImageView.ScaleType scaleType;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The scale type is only stored and never applied to the shown view, while the SDK's MediaView
     * scales its main image by it.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    void showAd(NativeAd ad) {
        removeAllViews();
        if (ad != null) {
            addView(AdPlaceholder.makeView(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

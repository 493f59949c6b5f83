// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.AdChoicesView: a small
// empty marker view in the place the real AdChoices icon goes.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        this(context, nativeAd, false);
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}

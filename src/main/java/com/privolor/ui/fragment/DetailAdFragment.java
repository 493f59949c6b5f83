package com.privolor.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookAds;
import com.privolor.keyboard.R;
import com.privolor.ui.cards.LandscapeBannerAdData;

/**
 * Full-size view of a native ad that blocks touches to the content underneath it.
 */
public class DetailAdFragment extends BaseFragment{

    LandscapeBannerAdData.AdViewBinder detailLarge = new LandscapeBannerAdData.AdViewBinder();
    /**
     * Must be set before the view is created, because it is read only in onViewCreated.
     */
    public NativeAd nativeAd;

    @Override
    public int getLayoutId() {
        return R.layout.detail_ad_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only for a loaded ad. The renderNativeAd call below runs in every case,
        // even when nativeAd is null.
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            detailLarge.bindView(nativeAd, view);
        }

        AdManager.getInstance().getFacebookAds().renderNativeAd(view, nativeAd, FacebookAds.Resize.ListItemTop);

        // swallow clicks so they do not reach the views underneath
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };

        view.findViewById(R.id.rootContainer).setOnClickListener(listener);
        view.findViewById(R.id.containerImage).setOnClickListener(listener);
        view.findViewById(R.id.txtMessage).setOnClickListener(listener);

    }
}

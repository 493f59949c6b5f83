// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.AdView: a banner that,
// once loaded (after a post to the main thread), shows the placeholder (a solid view with the word "Ad").
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds here with the placeholder and onError is never called, unlike the real
     * AdView, which requests an ad over the network and can report failures such as no fill.
     */
    @Override
    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                removeAllViews();
                View placeholder = StandIn.placeholder(getContext());
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAdClicked(AdView.this);
                    }
                });
                int height = (int) (adSize.getHeight() * getResources().getDisplayMetrics().density);
                addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (listener != null) listener.onAdLoaded(AdView.this);
                if (isAttachedToWindow()) logImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) logImpression();
    }

    private void logImpression() {
        if (impressionLogged || destroyed) return;
        impressionLogged = true;
        if (listener != null) listener.onLoggingImpression(this);
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}

// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.interstitial.InterstitialAd:
// load() hands back an ad after a post to the main thread; show() covers the activity with a plain "Ad" view.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdPlaceholder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdPlaceholder;

public class InterstitialAd extends FullScreenAdPlaceholder {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}

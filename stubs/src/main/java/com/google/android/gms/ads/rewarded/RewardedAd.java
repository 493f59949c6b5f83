// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.rewarded.RewardedAd:
// load() hands back an ad after a post to the main thread; show() covers the activity with a plain "Ad" view,
// reports it shown and, as the placeholder has nothing left to watch, grants the reward at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdPlaceholder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdPlaceholder;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdPlaceholder {

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    /** The reward set for the ad unit; the stand-in's ad units carry the SDK's default reward. */
    public RewardItem getRewardItem() {
        return RewardItem.DEFAULT_REWARD;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        present(activity, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUserEarnedReward(getRewardItem());
            }
        });
    }
}

/*
 * Loads and shows one AdMob rewarded ad through an Ad Manager request, publishing status changes
 * and earned rewards as LiveData. Status starts at CREATED, moves to LOADING in load, then to
 * READY or ERROR in the load callback. A show emits OPENED, then CLOSED on dismissal or ERROR on a
 * failed show, and both clear the held ad so the next load requests another. Values are set with
 * setValue, which LiveData expects on the main thread, and clicks and shows are logged through
 * AdAnalyticsHelper.
 */
package ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.privolor.keyboard.theme.ads.AdStatus;

import java.lang.ref.WeakReference;

import app.util.SingleLiveEvent;
import app.util.StringUtils;

public class RewardedAdManager {

    public static final RewardedAdManager INSTANCE = new RewardedAdManager();
    /**
     * Held weakly; load does nothing once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private String placementId;
    private boolean personalized;
    private boolean testMode;
    private boolean debugMode;
    private AdAnalyticsHelper adHelper;

    /**
     * The item earned during a show is published here by postReward.
     */
    private SingleLiveEvent<RewardItem> rewardItem;
    private SingleLiveEvent<AdStatus> status;

    public RewardedAdManager() {
        // Both constructors create the LiveData, so the getters never return null.
        initStatus();
    }

    public RewardedAdManager(Context context, String placementId, boolean personalizedAds, boolean testMode, boolean debugMode) {
        contextRef = new WeakReference<>(context);
        this.personalized = personalizedAds;
        this.testMode = testMode;
        this.debugMode = debugMode;
        this.placementId = placementId;
        // Created once here; the full-screen callbacks use it directly.
        adHelper = new AdAnalyticsHelper(context);
        initStatus();
    }

    private AdManagerAdRequest buildRequest() {
        final AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // The "npa"="1" extra asks AdMob for non-personalized ads.
        if (!personalized) {
            final Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        return builder.build();
    }

    private RewardedAd rewardedAd;

    private void initStatus() {
        status = new SingleLiveEvent<>();
        // Observers see CREATED as soon as they become active, before any load.
        status.setValue(AdStatus.CREATED);
        rewardItem = new SingleLiveEvent<>();
    }

    private void postReward(RewardItem rewardItem) {
        this.rewardItem.setValue(rewardItem);
    }

    public LiveData<RewardItem> getRewardItem() {
        return rewardItem;
    }

    public LiveData<AdStatus> getStatusLiveData() {
        return status;
    }

    public void load() {
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // No placement is configured, so nothing is requested.
        if (StringUtils.isEmpty(placementId)) {
            return;
        }

        // A request is already in flight, so repeated calls do not start a second one.
        if (AdStatus.LOADING.equals(status.getValue())) {
            return;
        }

        // An ad is already held: READY is emitted again without a new request, so an observer can
        // show at once.
        if (rewardedAd != null) {
            status.setValue(AdStatus.READY);
            return;
        } else {
            rewardedAd = null;
        }

        // LOADING is set before the request, so the guard above rejects overlapping loads until a
        // callback changes the status.
        status.setValue(AdStatus.LOADING);
        RewardedAd.load(context, placementId, buildRequest(), loadCallback);

    }

    public void show(Activity activity) {
        if (rewardedAd == null) {
            return;
        }

        // The reward listener forwards the earned item to rewardItem, while status changes come
        // separately through fullScreenCallback.
        rewardedAd.show(activity, rewardItem -> postReward(rewardItem));
    }

    private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        private static void onPaidEvent(@NonNull AdValue adValue) {
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(RewardedAdManager.this.rewardedAd);

            // The ad is stored and its listeners attached before READY, so an observer that reacts
            // to READY can call show immediately.
            RewardedAdManager.this.rewardedAd = rewardedAd;

            RewardedAdManager.this.rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            if (RewardedAdManager.this.rewardedAd != null) {
                RewardedAdManager.this.rewardedAd.setOnPaidEventListener(adValue -> onPaidEvent(adValue));
            }
            status.setValue(AdStatus.READY);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            // The held ad stays null and the status leaves LOADING, so the next load call starts a
            // new request.
            status.setValue(AdStatus.ERROR);
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();

            adHelper.logRewardedClick();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            status.setValue(AdStatus.CLOSED);
            // Dropping the shown ad means a later show does nothing until a new load.
            rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            rewardedAd = null;

            status.setValue(AdStatus.ERROR);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // OPENED is emitted and the show logged each time the ad appears.
            status.setValue(AdStatus.OPENED);
            adHelper.logRewardedShow();
        }
    };

}

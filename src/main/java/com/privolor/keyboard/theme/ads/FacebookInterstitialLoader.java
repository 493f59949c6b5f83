/*
 * Wraps one Facebook ads SDK interstitial and reports its dismissal through LiveData. The
 * constructor creates the ad for a placement and attaches the listener. Callers must call load()
 * before showIfLoaded() can show anything. On dismissal the listener starts loading the next ad
 * and then posts DISMISSED, so observers hear of the close while a fresh ad is already loading.
 */
package com.privolor.keyboard.theme.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialLoader {
    public enum Status {
        DISMISSED
    }

    private MutableLiveData<Status> status;
    private InterstitialAd interstitialAd;

    public FacebookInterstitialLoader(Context context, String placementId) {
        status = new MutableLiveData<>();

        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(adListener);
    }

    /**
     * As a field initializer this runs before the constructor body, so the listener already exists
     * when setAdListener is called.
     */
    private final InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // ignore
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            load();
            // postValue hands DISMISSED to the main thread, whichever thread this callback runs
            // on.
            status.postValue(Status.DISMISSED);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Load and show failures are only logged, and status is not updated.
            Log.e("FbInterstitialLoader", "adListener - onError message " + adError.getErrorMessage() + " code " + adError.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // ignore
        }

        @Override
        public void onAdClicked(Ad ad) {
            // ignore
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // ignore
        }
    };

    public LiveData<Status> getStatus() {
        return status;
    }

    public boolean isLoaded() {
        return interstitialAd == null ? false : interstitialAd.isAdLoaded();
    }

    public void load() {
        interstitialAd.loadAd();
    }

    public void showIfLoaded() {
        if (isLoaded()) {
            interstitialAd.show();
        }
    }

}

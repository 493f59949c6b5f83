/*
 * Loads AdMob native ads with AdLoader and caches at most one ad per AdmobNativeId, destroying any
 * ad it replaces. On success, requestAd's loader resets retries, attaches paid-revenue logging,
 * caches the ad, emits it on a BehaviorSubject and reports it to the AdCallback. Failed loads are
 * reported and retried a bounded number of times. loadTabAds creates the analytics helper and
 * requests the three tab units, so impressions and clicks are logged only after it has run.
 */
package com.privolor.ad;

import android.content.Context;
import android.util.Log;

import gate.AdGate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import ads.nativead.AdAnalyticsHelper;

import app.util.GlobalEventBus;
import app.theme2.ThemePreferences;

import java.util.HashMap;

public class AdmobNativeAds {

    /**
     * Holds one live ad per id; the map owns these ads and destroys them when they are replaced or
     * released.
     */
    private HashMap<AdmobNativeId, NativeAd> loadedAds;
    private AdAnalyticsHelper analyticsHelper;
    private AdCallback callback;

    /**
     * Shared by every ad unit: a success on any unit resets it, and failures from different units
     * add to the same count.
     */
    private int retryCount = 0;

    /**
     * Keeps the latest loaded ad, so late subscribers receive it immediately.
     */
    private BehaviorSubject<NativeAd> readySubject;


    public AdmobNativeAds(AdCallback callback) {
        this.callback = callback;
        loadedAds = new HashMap<>();
        readySubject = BehaviorSubject.create();
    }

    private void destroyAd(NativeAd ad) {
        if (ad == null) return;

        ad.destroy();
    }

    private String providerName() {
        return "admob";
    }

    private static void trackPaidEvent(Context context, NativeAd ad, String adUnitId, AdValue adValue) {
        AdAnalyticsHelper.logPaidImpression(context, adValue, ad.getResponseInfo(), adUnitId);
    }

    private void onNativeAdLoaded(Context context, String adUnitId, AdCallback callback, NativeAd ad) {
        Log.d("AdmobAds", "onAppInstallAdLoaded " + ad);
        retryCount = 0;
        // Each paid event is logged with this unit id and the ad's response info for revenue
        // analytics.
        ad.setOnPaidEventListener(adValue -> {
            trackPaidEvent(context, ad, adUnitId, adValue);
        });

        // Cached before it is emitted, so subscribers reacting to the stream can already fetch it
        // with getAd.
        cacheAdForUnit(adUnitId, ad);

        if (readySubject != null) {
            readySubject.onNext(ad);
        }

        if (callback != null) {
            callback.onAdLoaded(AdCallback.AdType.nativeAd, providerName() + "Native", adUnitId);
        }

        // Posts a Loaded BannerAdEvent with no payload so bus listeners can refresh their ad
        // views.
        GlobalEventBus.getBus().post(new BannerAdEvent(null, BannerAdEvent.Type.Loaded));
    }

    private void cacheAd(AdmobNativeId id, NativeAd ad) {
        if (loadedAds == null) loadedAds = new HashMap<>();

        // release any ad loaded before for the same id
        destroyAd(loadedAds.get(id));

        loadedAds.put(id, ad);
    }

    private void cacheAdForUnit(String adUnitId, NativeAd ad) {
        // fromAdUnitId can return null for an unknown unit, and HashMap then stores the ad under
        // the null key.
        cacheAd(AdmobNativeId.fromAdUnitId(adUnitId), ad);
    }

    public void releaseAd(AdmobNativeId id) {
        if (id == null) return;
        if (loadedAds == null) return;

        // remove returns the cached ad or null, and destroyAd ignores null, so releasing an absent
        // id does nothing.
        destroyAd(loadedAds.remove(id));
    }

    public NativeAd getAd(AdmobNativeId id) {
        if (loadedAds == null) return null;

        return loadedAds.get(id);
    }

    public Observable<NativeAd> getReadyStream() {
        return readySubject;
    }

    public boolean hasAd(AdmobNativeId id) {
        return loadedAds.containsKey(id);
    }

    public boolean isInterstitialReady() {
        // Always false, so AdManager's native-ready checks depend only on their other terms.
        return false;
    }

    public void loadAd(Context context, AdmobNativeId id) {
        requestAd(context, id.adUnitId, callback);
    }

    public void loadAdWithCallback(Context context, AdmobNativeId id, AdCallback callback) {
        requestAd(context, id.adUnitId, callback);
    }

    public void requestAd(Context context, String adUnitId, AdCallback callback) {
        AdmobNativeId id = AdmobNativeId.fromAdUnitId(adUnitId);
        // Only a known, disabled unit is skipped; a unit id with no matching AdmobNativeId is
        // still requested.
        if (id != null && !id.enabled) {
            Log.d("AdmobAds", "loadNativeAd - ad unit " + adUnitId + " is disabled.");
            return;
        }

        Log.d("AdmobAds", "loadNativeAd - request ad for ad unit " + adUnitId);

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(ad -> onNativeAdLoaded(context, adUnitId, callback, ad))
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (analyticsHelper != null) {
                            analyticsHelper.logNativeShow("");
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        // An open counts as both an open and a click for AdGate, and the stored
                        // click total is raised before logging.
                        AdGate.recordOpen(context);
                        AdGate.recordClick(context);

                        int nativeAdClicks = ThemePreferences.incrementNativeAdClickCount(context);
                        if (analyticsHelper != null) {
                            analyticsHelper.logNativeClick(nativeAdClicks, "");
                        }

                        // The open is reported upward as onAdShown, not as onAdClicked.
                        if (callback != null) {
                            callback.onAdShown(AdCallback.AdType.nativeAd, providerName() + "Native", adUnitId);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (callback != null) {
                            callback.onAdDismissed(AdCallback.AdType.nativeAd, providerName() + "Native", adUnitId);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("AdmobAds", "onAdFailedToLoad " + loadAdError.getCode());

                        if (callback != null) {
                            callback.onAdError(AdCallback.AdType.nativeAd, providerName() + "Native", loadAdError.getCode(), adUnitId);
                        }

                        // Traced: the first failure moves the count from 0 to 1 and retries, the
                        // second moves it from 1 to 2 and retries, and the third sees 2 and resets
                        // without retrying, so one chain makes at most three requests.
                        if (retryCount > 1) {
                            Log.d("AdmobAds", "onAdFailedToLoad - Max retries reached. Reset retries.");
                            retryCount = 0;
                        } else {
                            Log.d("AdmobAds", "onAdFailedToLoad - Retry loading ad");
                            retryCount++;
                            requestAd(context, adUnitId, callback);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

        // Reported right after loadAd with fixed provider and label values rather than the unit
        // id.
        if (callback != null) {
            callback.onAdLoadStarted(AdCallback.AdType.nativeAd, "admobNative", "nativeAdvanced");
        }
    }


    /**
     * Requests the enabled native ads for the tab screens.
     */
    public void loadTabAds(Context context) {
        // Replaced on each call; before the first call the helper is null, so impressions and
        // clicks go unlogged.
        analyticsHelper = new AdAnalyticsHelper(context);

        // Units are requested in the order categories, new, top; requestAd checks the enabled flag
        // again.
        AdmobNativeId id = AdmobNativeId.TAB_CATEGORIES;
        if (id.enabled) {
            loadAd(context, id);
        }

        id = AdmobNativeId.TAB_NEW;
        if (id.enabled) {
            loadAd(context, id);
        }

        id = AdmobNativeId.TAB_TOP;
        if (id.enabled) {
            loadAd(context, id);
        }
    }
}

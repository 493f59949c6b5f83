/*
 * Coordinates interstitial and native ads for the app through one lazily created shared instance.
 * getInstance(Context) or initAds must run first to build the Facebook and AdMob native helpers
 * and cache a weak context. After that, onResume queues and runs a tab native-ad load, and
 * initInterstitials starts the fullscreen providers and registers the download-theme unit.
 * Provider events come back through the AdCallback methods here, which log an analytics event and
 * forward to the activity listener set in initInterstitials. The ad-free flag is persisted in
 * preferences, and the checks read it from there.
 */
package com.privolor.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.ads.FbInterstitialAd;
import app.ads.FlyMobAd;
import app.ads.MopubAd;
import adunits.AdUnitIds;
import analytics.AnalyticsEvent;
import app.util.GlobalEventBus;
import app.logging.CrashLogger;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.feature.Config;
import com.privolor.helper.MultiprocessPreferences;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdManager implements AdCallback{

    private static AdManager instance;

    private FacebookAds facebookAds;
    private MopubAd mopubInterstitial;
    private FlyMobAd flymobInterstitial;
    private FbInterstitialAd customInterstitial;
    private AdmobNativeAds nativeAds;
    private Boolean adFree;
    /**
     * Incremented once for each interstitial reported to onAdShown.
     */
    public int interstitialShowCount;

    /**
     * Holds native-load tasks that runNextTask runs one at a time; queueNativeLoad rebuilds it on
     * every resume.
     */
    private Queue<Runnable> pendingQueue;


    /**
     * Custom interstitial units keyed by id. registerCustomAd adds entries and nothing removes
     * them, so each id is created and loaded once.
     */
    private Map<String, FbInterstitialAd> customAds;
    private String[][] adIdsPrimary = new String[6][3];
    private String[][] adIdsBackup = new String[6][3];

    /**
     * Set from the MoPub placement argument of showInterstitial and handed to FacebookAds by the
     * next initAds; null until then.
     */
    private String placementId;
    /**
     * Stops initInterstitials from running twice; onResume clears it so the providers load again
     * after each resume.
     */
    private boolean adsStarted;

    /**
     * Set true by onResume and reported by isInitialized.
     */
    private boolean resumed;
    /**
     * Weak, so this process-wide singleton does not keep an activity alive; the native load skips
     * when the context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Run and cleared by onAdDismissed; clearPendingAction drops it without running it.
     */
    private Runnable pendingAction;

    /**
     * The activity passed to initInterstitials; it receives each forwarded callback after
     * analytics logging, and release clears it.
     */
    AdCallback listener;

    private AdManager() {
        customAds = new HashMap<>();
    }

    /**
     * Lazily creates the shared instance without building any provider; methods that touch
     * facebookAds or nativeAds need getInstance(Context) or initAds first.
     */
    public static AdManager getInstance() {
        if(instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static AdManager getInstance(Context context) {
        if(instance == null) {
            instance = new AdManager();
        }

        // init fb sdk or native ads sdk
        if(instance.facebookAds == null || instance.nativeAds == null) {
            // Both helpers are rebuilt together even if only one is missing, and the cached
            // context is replaced with this one.
            instance.initAds(context);
        }

        return instance;
    }

    public static boolean shouldShowAds(Context context) {
        // Ads show only when the global ads flag is on and the stored ad-free flag is false.
        return Config.ADS.isEnabled() && !getInstance().isAdBlocked(context);
    }

    public boolean isAnyAdReady(Context context, FacebookInterstitialId placementId) {
        // Ors the per-provider checks in order and stops at the first ready one; the last term
        // checks the download-theme custom unit.
        return isInterstitialReady(placementId) ||
                isMopubInterstitialLoaded() || isFlymobLoaded() || isNativeReady() ||
                isAdUnitLoaded("Download_Theme_Button", "Download_Theme_Button");
    }

    public boolean isNativeReady() {
        return nativeAds != null && nativeAds.isInterstitialReady();
    }

    public boolean isInterstitialLoaded(FacebookInterstitialId placementId) {
        // Both this and isInterstitialReady dereference facebookAds, so initAds must have run;
        // they differ only in which custom-interstitial check they use.
        return (facebookAds.isInterstitialLoaded(placementId)) ||
                (customInterstitial != null && customInterstitial.hasLoadedAd());
    }

    public boolean isInterstitialReady(FacebookInterstitialId placementId) {
        return (facebookAds.isInterstitialLoaded(placementId)) ||
                (customInterstitial != null && customInterstitial.isFacebookAdReady());
    }

    public boolean isFlymobLoaded() {
         return flymobInterstitial != null && flymobInterstitial.isReady();
    }

    public boolean isMopubInterstitialLoaded() {
        return mopubInterstitial != null && mopubInterstitial.isReady();
    }

    public boolean isInitialized() {
        return resumed;
    }

    /**
     * prefetch native ads if context is cached
     */
    public void onResume(Activity activity) {
         // initAds must have run first, since contextRef is read here; a live cached context is
         // kept, and only a collected one is replaced by this activity.
         if(contextRef.get() == null && activity != null) {
             contextRef = new WeakReference<>(activity);
         }
         resumed = true;
         adsStarted = false;
         // Each resume discards any queued load and starts the tab native load right away through
         // runNextTask.
         queueNativeLoad();
         runNextTask();
    }

    /**
     * instantiate fullscreen ad objects
     */
    public void initInterstitials(Activity activity) {
        if(adsStarted) return;
        adsStarted = true;

        // The activity must implement AdCallback, or this cast throws ClassCastException.
        listener = (AdCallback) activity;

        if(Config.ADS_FACEBOOK_INTERSTITIAL.isEnabled()) {
            facebookAds.loadAllInterstitials(activity);
        }

        if(Config.ADS_ADMOB_INTERSTITIAL.isEnabled()) {

        }

        if(Config.ADS_FLYMOB_INTERSTITIAL.isEnabled()) {
            flymobInterstitial = new FlyMobAd(activity);
            flymobInterstitial.loadInterstitial();
        }

        // A new MoPub wrapper is built on each start with this manager as its callback; it loads
        // only when its own enable check passes.
        mopubInterstitial = new MopubAd(this);
        if(mopubInterstitial.isMopubEnabled()) {
            mopubInterstitial.load(activity);
        }

        // The download-theme unit is registered and loaded once per process, because customAds is
        // never cleared; it keeps the application context, not this activity.
        if(!hasAdUnit("Download_Theme_Button")) {
            registerCustomAd(activity, "Download_Theme_Button", AdUnitIds.Interstitial.IDS);
        }
    }

    public void release() {
        // The null checks let release run before any provider was created; the destroyed objects
        // stay referenced until they are replaced.
        if(facebookAds != null) {
            facebookAds.destroyInterstitials();
        }

        if(flymobInterstitial != null) {
            flymobInterstitial.onDestroy();
        }

        if(mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }

        // Later callbacks are no longer forwarded to the released activity, but analytics logging
        // still happens.
        listener = null;
    }

    public void setAdFree(Context context, boolean adFree) {
        this.adFree = adFree;
        // Persisted under the ad_free key, which isAdFree reads; AdFreeEvent then notifies bus
        // subscribers of the change.
        MultiprocessPreferences.getPreferences(context).edit().putBoolean("ad_free", this.adFree).apply();

        GlobalEventBus.getBus().post(new AdFreeEvent());
    }

    public boolean isAdFree(Context context) {
        // Defaults to false, so ads stay on until setAdFree stores true.
        return MultiprocessPreferences.getPreferences(context).readBoolean("ad_free", false);
    }

    public boolean isAdBlocked(Context context) {
        return isAdFree(context);
    }

    /**
     * Shows the cached download-theme interstitial and reports when none is loaded.
     */
    public void showInterstitial(boolean isSplash, Context context, FacebookInterstitialId placementId, String placementIdMopub, String placementIdFlyMob, Runnable pendingAction) {
        // Remembered for the next initAds, which passes it to FacebookAds.
        this.placementId = placementIdMopub;

        // The Facebook and FlyMob states feed only the debug log below; whether anything shows
        // depends only on the download-theme unit.
        boolean fbLoaded = facebookAds != null && facebookAds.isInterstitialLoaded(placementId);

        boolean flymobLoaded = flymobInterstitial != null && flymobInterstitial.isReady();

        if(mopubInterstitial != null) {
            mopubInterstitial.isReady();
        }

        boolean nativeReady = nativeAds != null && nativeAds.isInterstitialReady();

        Log.d("AdManagerAds", "showInterstitial fb loaded ?" + fbLoaded + " " +
                "flymob loaded " + flymobLoaded);

        boolean shown = false;
        // The same string is both the unit id and the analytics label set on the ad before it
        // shows; pendingAction is handed to the ad.
        if (showCachedInterstitial("Download_Theme_Button",
                "Download_Theme_Button", pendingAction)) {
            shown = true;

        }
        // When nothing can be shown, an exception is recorded and pendingAction runs at once.
        if (!shown) {
            CrashLogger.recordException(new RuntimeException(" trying to show interstitial but no ads are loaded"));
            if (pendingAction != null) {
                pendingAction.run();
            }
        }
    }

    public boolean hasInterstitialAds() {
        // Answers from config flags alone, not from whether anything has loaded.
        return Config.ADS_FACEBOOK_INTERSTITIAL.isEnabled() || Config.ADS_ADMOB_INTERSTITIAL.isEnabled();
    }

    private void queueNativeLoad() {
        // Created on the first resume; later resumes clear stale tasks so only one load is
        // pending.
        if(pendingQueue == null) {
            pendingQueue = new LinkedBlockingQueue<>();
        } else {
            pendingQueue.clear();
        }

        pendingQueue.offer(new Runnable() {
            @Override
            public void run() {
                // If the cached context is gone, the task skips loading and advances the queue,
                // which is empty by then, so nothing more runs.
                if(contextRef.get() != null) {
                    nativeAds.loadTabAds(contextRef.get());
                } else {
                    runNextTask();
                }
            }
        });
    }

    private void runNextTask() {
        // Runs at most one task per call, on the calling thread; a missing or empty queue makes
        // this a no-op. Later tasks wait for the next call, such as one from onAdError.
        if(pendingQueue == null) return;

        Runnable next = pendingQueue.poll();
        if(next == null) return;
        next.run();
    }

    @Override
    public void onAdShown(AdType adType, String provider, String label) {
        Bundle bundle = new Bundle();
        // Any type other than interstitialAd is labelled nativead in analytics; the other
        // callbacks use the same rule.
        String adLabel = adType.equals(AdType.interstitialAd) ? "interstitial" : "nativead";
        bundle.putString("AD_Type", adLabel);
        bundle.putString("provider", provider);
        bundle.putString("label", label);
        AnalyticsEvent.logEventWithParams("Ad_Shows", bundle);

        // Analytics is logged before forwarding, so the event is recorded even when no listener is
        // set.
        if(listener != null) {
            listener.onAdShown(adType, provider, label);
        }

        // Only interstitials are counted; native shows leave interstitialShowCount unchanged.
        switch (adType) {
            case interstitialAd:
                interstitialShowCount++;
                break;
        }
    }

    @Override
    public void onAdDismissed(AdType adType, String provider, String label) {
        Bundle bundle = new Bundle();
        String adLabel = adType.equals(AdType.interstitialAd) ? "interstitial" : "nativead";
        bundle.putString("AD_Type", adLabel);
        bundle.putString("provider", provider);
        bundle.putString("label", label);
        AnalyticsEvent.logEventWithParams("Ad_Close", bundle);

        if (listener != null) {
            listener.onAdDismissed(adType, provider, label);
        }

        // Cleared after running so a second dismissal cannot run the same action again.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onAdError(AdType adType, String provider, int errorCode, String label) {
        // A failed load reported under provider fbNative advances the native-load queue, but only
        // while the cached context is alive.
        if("fbNative".equals(provider) && contextRef.get() != null) {
            runNextTask();
        }
        Bundle bundle = new Bundle();
        String adlabel = adType.equals(AdType.interstitialAd) ? "interstitial" : "nativead";
        bundle.putString("AD_Type", adlabel);
        bundle.putString("provider", provider);
        bundle.putString("label", label);
        // Only the error event carries the provider error code.
        bundle.putInt("errorCode", errorCode);
        AnalyticsEvent.logEventWithParams("Ad_Error", bundle);

        if (listener != null) {
            listener.onAdError(adType, provider, errorCode, label);
        }
    }

    @Override
    public void onAdLoadStarted(AdType adType, String provider, String label) {
        Bundle bundle = new Bundle();
        String adLabel = adType.equals(AdType.interstitialAd) ? "interstitial" : "nativead";
        bundle.putString("AD_Type", adLabel);
        bundle.putString("provider", provider);
        bundle.putString("label", label);
        AnalyticsEvent.logEventWithParams("Ad_Request", bundle);

        if (listener != null) {
            listener.onAdLoadStarted(adType, provider, label);
        }
    }

    @Override
    public void onAdLoaded(AdType adType, String provider, String label) {
        Bundle bundle = new Bundle();
        String adLabel = adType.equals(AdType.interstitialAd) ? "interstitial" : "nativead";
        bundle.putString("AD_Type", adLabel);
        bundle.putString("provider", provider);
        bundle.putString("label", label);
        AnalyticsEvent.logEventWithParams("Ad_Load", bundle);

        if (listener != null) {
            listener.onAdLoaded(adType, provider, label);
        }
    }

    @Override
    public void onAdRequested(AdType adType, String provider, String label) {
        // Forwarded only; no analytics event is logged for requests.
        if (listener != null) {
            listener.onAdRequested(adType, provider, label);
        }
    }

    private static Boolean acceptNativeAd(NativeAd ad) throws Exception {
        // Accepts every ad, so the ready stream maps each emitted ad to true.
        return true;
    }

    public Observable<Boolean> nativeAdReadyStream() {
        // getReadyStream returns a BehaviorSubject, so a new subscriber gets true for the latest
        // loaded ad at once; nativeAds must be initialized first.
        return nativeAds.getReadyStream().map( (NativeAd ad) -> {
            return acceptNativeAd(ad);
        });
    }

    public boolean showCachedInterstitial(String id, String placementid, Runnable pendingAction) {
        // Returns false when the unit was never registered or its ad is not ready, so callers can
        // fall back; a ready ad gets the placementid label before it shows.
        if (customAds.containsKey(id) && customAds.get(id).isFacebookAdReady()) {
            customAds.get(id).setLabel(placementid);
            customAds.get(id).showAd(pendingAction);
            return true;
        }
        return false;
    }


    @Override
    public void onAdClicked(AdType adType, String provider, String label, int count, boolean isFirstClick) {
        Bundle bundle = new Bundle();
        String adLabel = adType.equals(AdType.interstitialAd) ? "interstitial" : "nativead";
        bundle.putString("AD_Type", adLabel);
        bundle.putString("provider", provider);
        bundle.putString("label", label);
        // count is zero-based, so the first view is reported as view_number 1; a count of 2 gives
        // 3.
        bundle.putString("view_number", String.valueOf(count+1));
        bundle.putString("first_click", String.valueOf(isFirstClick));
        AnalyticsEvent.logEventWithParams("Ad_Clicks", bundle);

        if (listener != null) {
            listener.onAdClicked(adType, provider, label, count, isFirstClick);
        }
    }

    public boolean hasAdUnit(String id) {
        if (customAds.containsKey(id)) return true;

        return false;
    }

    public boolean isAdUnitLoaded(String id, String placementId) {
        // Uses the same readiness test as showCachedInterstitial but shows nothing.
        return customAds.containsKey(id) && customAds.get(id).isFacebookAdReady();
    }

    public void clearPendingAction() {
        pendingAction = null;
    }

    public AdmobNativeAds getNativeAds() {
        return nativeAds;
    }

    public FacebookAds getFacebookAds() {
        return facebookAds;
    }

    public Runnable getPendingAction() {
        return pendingAction;
    }

    public boolean isWaveInterstitialLoaded() {
        // Needs both helpers initialized; the native term is false whenever AdmobNativeAds reports
        // no interstitial ready.
        return facebookAds.isInterstitialLoaded(FacebookInterstitialId.Wave_Interstitial)
                ||
                nativeAds.isInterstitialReady();
    }

    public static class AdFreeEvent {
    }

    public void initAds(Context context) {
        // Replaces both helpers and discards any native ads cached in the previous AdmobNativeAds;
        // placementId may still be null here.
        contextRef = new WeakReference<>(context);
        facebookAds = new FacebookAds(placementId, this);
        facebookAds.registerAllNativeAds(context);

        nativeAds = new AdmobNativeAds(this);
    }

    public void registerCustomAd(Activity context, String id, String[][] adIds) {
        // Registration happens once per id; a later call with the same id keeps the first ad and
        // its id table.
        if (!customAds.containsKey(id)) {
            customAds.put(id, new FbInterstitialAd(context, adIds));
            // The label starts as the id, and showCachedInterstitial overwrites it with the
            // placement label.
            customAds.get(id).setLabel(id);
            // Loading starts now so the unit can be ready before its first show.
            customAds.get(id).loadNextSlot();
        }

    }

}

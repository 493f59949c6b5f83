/*
 * Loads and shows one full-screen AdMob app-open ad at a time and reports its lifecycle as
 * AdStatus values on a BehaviorSubject, so a new subscriber first gets the latest status. load
 * stores the context weakly, emits LOADING and requests a portrait ad. The load callback keeps the
 * ad, attaches the full-screen and paid-event listeners, and emits READY, or emits ERROR on
 * failure. show proceeds only while an ad is held and none is on screen. Dismissal or a failed
 * show clears the held ad, so the next load asks for a fresh one.
 */
package ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.privolor.keyboard.theme.ads.AdStatus;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class AppOpenAdManager {

    public static final AppOpenAdManager INSTANCE = new AppOpenAdManager();

    /**
     * Held weakly so this long-lived manager does not keep an activity alive; it is replaced on
     * every load call.
     */
    private WeakReference<Context> contextRef;

    private String adUnitId;
    private boolean personalized;
    private boolean testMode;

    private AdAnalyticsHelper adHelper;
    private AppOpenAd appOpenAd;
    /**
     * True from the moment the ad appears until it is dismissed; show uses it to ignore a second
     * call.
     */
    private boolean showingAd = false;
    /**
     * Captured when the ad loads; a paid impression is logged only while both this and
     * loadedAdUnitId are non-null.
     */
    ResponseInfo responseInfo;
    String loadedAdUnitId;

    /**
     * toSerialized lets callbacks on different threads call onNext without interleaving.
     */
    private Subject<AdStatus> statusFlow = BehaviorSubject.<AdStatus>create().toSerialized();

    public AppOpenAdManager() {
        // constructor for INSTANCE
    }

    public AppOpenAdManager(String adUnitId, boolean personalizedAds, boolean testMode) {
        this.adUnitId = adUnitId;
        this.personalized = personalizedAds;
        this.testMode = testMode;
    }

    private AdRequest buildRequest() {
        final AdRequest.Builder builder = new AdRequest.Builder();

        // The "npa"="1" extra asks AdMob for non-personalized ads.
        if (!personalized) {
            final Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        return builder.build();
    }

    private AdAnalyticsHelper ensureHelper(Context context) {
        // Created on first use with whatever context is passed then, and reused after that.
        if (adHelper == null) {
            adHelper = new AdAnalyticsHelper(context);
        }
        return adHelper;
    }

    private void notifyClosed() {
        statusFlow.onNext(AdStatus.CLOSED);
    }
    private void notifyError() {
        statusFlow.onNext(AdStatus.ERROR);
    }

    private void notifyReady() {
        statusFlow.onNext(AdStatus.READY);
    }

    private void notifyLoading() {
        statusFlow.onNext(AdStatus.LOADING);
    }

    public boolean isLoaded() {
        return appOpenAd != null;
    }

    public Observable<AdStatus> getStatusFlow() {
        return statusFlow;
    }

    public void load(Context context) {
        // The context is updated before the loaded check, so the callbacks use the latest one even
        // when no request is made.
        this.contextRef = new WeakReference<>(context);

        // An ad is already held, so nothing is requested and no status is emitted.
        if (isLoaded()) {
            return;
        }

        notifyLoading();

        AdRequest request = buildRequest();
        AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void show(Activity activity) {

        if (showingAd) return;

        if (!isLoaded()) return;

        appOpenAd.show(activity);
    }

    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

        private void onPaidEvent(Context context, @NonNull AdValue adValue) {
            if (responseInfo != null && loadedAdUnitId != null) {
                AdAnalyticsHelper.logPaidImpression(context, adValue, responseInfo, loadedAdUnitId);
            }
        }

        @Override
        public void onAdLoaded(@NonNull AppOpenAd ad) {
            appOpenAd = ad;

            // If the context is gone by the time the ad arrives, the ad is still kept and READY
            // still emitted, but no full-screen or paid listener is attached to it.
            Context context = contextRef.get();
            if (context != null) {
                responseInfo = appOpenAd.getResponseInfo();
                loadedAdUnitId = appOpenAd.getAdUnitId();
                appOpenAd.setFullScreenContentCallback(fullScreenCallback);
                // The lambda holds this context strongly for as long as the listener lives.
                appOpenAd.setOnPaidEventListener(adValue -> {
                    onPaidEvent(context, adValue);
                });
            }

            notifyReady();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            notifyError();
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            showingAd = false;
            // Clearing the ad makes isLoaded false, so the next load fetches a new one.
            appOpenAd = null;
            notifyClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            appOpenAd = null;
            notifyError();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            ensureHelper(contextRef.get()).logAppOpenShow();
            showingAd = true;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            ensureHelper(contextRef.get()).logAppOpenClick();
        }
    };


}

/*
 * Loads and shows one AdMob interstitial at a time and publishes its lifecycle as AdStatus through
 * a LiveData and an Rx subject, which receive the same values at each step. loadAd sends the
 * request. The load callback stores the ad, attaches the full-screen and paid-event callbacks and
 * reports READY. show hands the ad to the SDK, and once it is on screen it moves from loadedAd to
 * shownAd. Dismissal reports CLOSED and, when reloadOnDismiss is set, starts a new load 100 ms
 * later. Callers should check isReady before show, because show does nothing without a loaded ad.
 */
package ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privolor.keyboard.theme.ads.AdStatus;

import java.lang.ref.WeakReference;

import gate.AdGate;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Interstitial ad loader.
 */
public class AdmobInterstitialLoader {

    /**
     * Shared instance built by the private constructor; it holds only the status streams, with no
     * context, ad unit or analytics helper.
     */
    public static final AdmobInterstitialLoader PLACEHOLDER = new AdmobInterstitialLoader();

    /**
     * Held weakly so the loader does not keep the context alive; loadAd returns early once it has
     * been collected.
     */
    private WeakReference<Context> contextRef;

    private MutableLiveData<AdStatus> statusLiveData;
    /**
     * A BehaviorSubject, so each new subscriber first receives the latest status; toSerialized
     * lets callbacks on different threads call onNext without overlapping emissions.
     */
    private Subject<AdStatus> statusFlow;

    private boolean enabled;
    private String adUnitId;
    private boolean personalized;
    private boolean reloadOnDismiss;

    /**
     * Set by onAdLoaded and cleared on load failure and again once the ad is on screen, so a
     * non-null value means an ad that is loaded but not yet shown.
     */
    private InterstitialAd loadedAd;
    // Ad that is currently shown; used to report its paid events.
    private InterstitialAd shownAd;

    private AdAnalyticsHelper adHelper;

    /**
     * Main-looper handler, used only to delay the reload after dismissal.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private AdmobInterstitialLoader() {
        this.statusLiveData = new MutableLiveData<>();
        this.statusLiveData.setValue(AdStatus.CREATED);

        this.statusFlow = BehaviorSubject.<AdStatus>create().toSerialized();
        this.statusFlow.onNext(AdStatus.CREATED);
    }

    public AdmobInterstitialLoader(
            Context context,
            String adUnitId,
            boolean personalized,
            boolean enabled,
            boolean reloadOnDismiss) {
        this.contextRef = new WeakReference<>(context);
        this.adUnitId = adUnitId;
        this.personalized = personalized;
        this.enabled = enabled;
        this.reloadOnDismiss = reloadOnDismiss;

        this.adHelper = new AdAnalyticsHelper(context);

        // setValue is used here, so this constructor must run on the main thread; every later
        // update uses postValue.
        this.statusLiveData = new MutableLiveData<>();
        this.statusLiveData.setValue(AdStatus.CREATED);

        this.statusFlow = BehaviorSubject.<AdStatus>create().toSerialized();
        this.statusFlow.onNext(AdStatus.CREATED);
    }

    public LiveData<AdStatus> getStatus() {
        return statusLiveData;
    }

    public Observable<AdStatus> asFlow() {
        return statusFlow;
    }

    public boolean isPlaceholder() {
        return PLACEHOLDER.equals(this);
    }

    /**
     * Needs both a stored ad and READY. After the ad is shown, loadedAd is null, so this returns
     * false even while the status still reads READY. Statuses are posted, so getValue can briefly
     * lag a load callback.
     */
    public boolean isReady() {
        if (loadedAd == null) {
            return false;
        }
        AdStatus status = statusLiveData.getValue();
        return AdStatus.READY.equals(status);
    }

    public void loadAd() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // LOADING is reported before the request is built; the result arrives later through
        // loadCallback.
        statusLiveData.postValue(AdStatus.LOADING);
        statusFlow.onNext(AdStatus.LOADING);

        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();

        // Without personalization, the request carries npa=1 in the AdMob adapter extras, which
        // asks for non-personalized ads.
        if (!personalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdManagerAdRequest adRequest = requestBuilder.build();

        InterstitialAd.load(context, adUnitId, adRequest, loadCallback);
    }

    public void show(Activity ctx) {
        // A call made without a loaded ad is silently ignored and changes no status.
        if (loadedAd != null) {
            loadedAd.show(ctx);

            Log.d("AdmobInterstitialLoader", loadedAd.getAdUnitId() + "");
        }
    }

    private final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            // The callbacks are attached before READY is published, so any show triggered by READY
            // already reports show, click and paid events.
            loadedAd = ad;
            loadedAd.setFullScreenContentCallback(fullScreenCallback);
            loadedAd.setOnPaidEventListener(this::reportPaidEvent);
            statusLiveData.postValue(AdStatus.READY);
            statusFlow.onNext(AdStatus.READY);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.e("AdmobInterstitialLoader", "adListener - onAdFailedToLoad " + loadAdError.getCode());
            loadedAd = null;
            statusLiveData.postValue(AdStatus.ERROR);
            statusFlow.onNext(AdStatus.ERROR);
        }

        // Reports against shownAd rather than loadedAd, because loadedAd is cleared as soon as the
        // ad appears; an event arriving while shownAd is null is dropped.
        private void reportPaidEvent(AdValue adValue) {
            if (shownAd == null) {
                return;
            }
            Context context = contextRef.get();
            ResponseInfo responseInfo = shownAd.getResponseInfo();
            String adUnitId = shownAd.getAdUnitId();
            AdAnalyticsHelper.logPaidImpression(context, adValue, responseInfo, adUnitId);
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdShowedFullScreenContent() {
            // Moving the ad out of loadedAd turns a second show call into a no-op and keeps
            // isReady false until the next load succeeds.
            shownAd = loadedAd;
            loadedAd = null;
            adHelper.logInterstitialShow();
            super.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            // The click is always logged, but it is recorded with AdGate only while the context is
            // still alive.
            Context context = contextRef.get();
            adHelper.logInterstitialClick();
            if (context != null) {
                AdGate.recordClick(context);
            }
            super.onAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            statusLiveData.postValue(AdStatus.CLOSED);
            statusFlow.onNext(AdStatus.CLOSED);
            // After 100 ms, loadAd runs on the main thread and its LOADING status replaces CLOSED.
            if (reloadOnDismiss) {
                handler.postDelayed(this::reloadAd, 100);
            }
            super.onAdDismissedFullScreenContent();
        }

        private void reloadAd() {
            loadAd();
        }
    };

}

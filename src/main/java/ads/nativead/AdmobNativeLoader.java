/*
 * Loads AdMob native ads for one ad unit and publishes each result twice: as this LiveData's value
 * and on a BehaviorSubject, which replays the latest ad to late subscribers. buildLoader wires the
 * AdLoader so that a loaded ad passes through onNativeAdLoaded and a failure sends
 * EmptyAdItem.EMPTY, both through emitAd. The listener callbacks also log analytics, push status
 * and open events, and time how long the user is away after opening an ad. The constructor builds
 * the loader, and loadAd then issues the request. replacePlacementId rebuilds the loader, so the
 * next loadAd uses the new ad unit.
 */
package ads.nativead;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.privolor.keyboard.theme.ads.AdEvent;
import com.privolor.keyboard.theme.ads.AdStatus;

import gate.AdGate;
import io.reactivex.Observable;
import app.theme2.ThemePreferences;
import scheduling.SchedulerProvider;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one AdLoader for the current placement. Each loaded or failed ad is passed to setValue and to
 * nativeAdSubject.
 */
public class AdmobNativeLoader extends MutableLiveData<AdItem> {

    /**
     * A shared placeholder whose ad subject is already completed, so observeAds only completes.
     * Its other fields, including adLoader and statusSubject, are left unset.
     */
    public static final AdmobNativeLoader EMPTY = new AdmobNativeLoader();

    private String TAG = "AdmobNativeLoaderHelper";

    private AdConfig adConfig = AdConfig.DEFAULT;

    private AdLoader adLoader;
    private String placementId;
    private String initialPlacementId;
    private boolean adLoaded;
    private int adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_RIGHT;

    /**
     * Only the first inner list is read: on the first load it decides whether the serving ad unit
     * counts as the high tier.
     */
    private List<List<String>> keywordLists;
    /**
     * Stays true until the first successful load, so priceTier is chosen at most once per loader
     * even across reloads and replacements.
     */
    private boolean firstLoad = true;
    /**
     * When false, loadAd adds the non-personalized flag to the request.
     */
    private boolean personalizedAds;
    private boolean npaEnabled;
    private String adUnitName;

    private AdAnalyticsHelper analytics;

    private Subject<AdItem> nativeAdSubject;
     private Subject<AdStatus> statusSubject;
     private Subject<AdEvent> eventSubject;
     private Context context = null;
     /**
      * Wall-clock milliseconds of the last ad open. 0 means no open is pending; it is set in
      * onAdOpened and cleared in onAdClosed.
      */
     private long lastOpenTime;


    public AdmobNativeLoader(Context context,
                             String placementId,
                             String adUnitName,
                             int adChoicesPlacement,
                             boolean personalizedAds,
                             boolean npaEnabled,
                             @Nullable AdConfig adConfig, List<List<String>> keywordList) {
        this.context = context;
        // The ad and status subjects replay their latest value, while the event subject is a
        // PublishSubject and does not. Serializing orders onNext calls that come from different
        // threads.
        nativeAdSubject = BehaviorSubject.<AdItem>create().toSerialized();
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        eventSubject = PublishSubject.<AdEvent>create().toSerialized();
        this.initialPlacementId = placementId;
        this.adChoicesPlacement = adChoicesPlacement;
        this.personalizedAds = personalizedAds;
        this.npaEnabled = npaEnabled;
        this.adUnitName = adUnitName;

        analytics = new AdAnalyticsHelper(context);

        this.keywordLists = keywordList;
        if (adConfig != null) {
            this.adConfig = adConfig;
        }
        // Only builds the AdLoader; no request is made until loadAd.
        buildLoader(placementId);
    }

    private AdmobNativeLoader(){
        // This is basically an EMPTY AD. We don't need to execute the other stuff.
        nativeAdSubject = BehaviorSubject.<AdItem>create().toSerialized();
        nativeAdSubject.onComplete();
    }


    private void onPaidEvent(NativeAd nativeAd, String adUnitId, AdValue adValue) {
        // Passes the ad's own response info, so the revenue is attributed to the adapter that
        // served that ad.
        AdAnalyticsHelper.logPaidImpression(this.context, adValue, nativeAd.getResponseInfo(), adUnitId);
    }

    private void onNativeAdLoaded(String adUnitId, NativeAd nativeAd) {
        this.adLoaded = true;

        // Example: with keywordLists [[unitA, unitB], [unitC]], a first ad from unitB sets
        // "highecpm" and one from unitC sets "lowecpm". Because priceTier is static, the choice
        // tags revenue events from every source afterwards. A null or empty list leaves it
        // unchanged.
        if (this.firstLoad) {
            if (this.keywordLists != null && this.keywordLists.size() > 0) {
                AdAnalyticsHelper.priceTier = this.keywordLists.get(0).contains(adUnitId) ? "highecpm" : "lowecpm";
            }
            this.firstLoad = false;
        }

        // The paid listener is attached before the ad is published, so the impression revenue from
        // its first display is not missed.
        nativeAd.setOnPaidEventListener(adValue -> onPaidEvent(nativeAd, adUnitId, adValue));
        this.emitAd(AdItem.fromNativeAd(nativeAd));
    }

    /**
     * Does nothing without a context or without a recorded open. Example: opened at 10,000 ms and
     * closed at 75,500 ms gives 65,500 ms, which toSeconds truncates to 65. The click total adds
     * the stored interstitial and native counters.
     */
    private void reportElapsedTime(Context context) {
        if(context == null){
            return;
        }
        if(lastOpenTime <= 0){
            return;
        }
        long elapsedMillis = (System.currentTimeMillis() - lastOpenTime);

        int clicksCount = ThemePreferences.getInterstitialClickCount(context) + ThemePreferences.getNativeAdClickCount(context);

        analytics.logAdTimeSpent(adUnitName, TimeUnit.MILLISECONDS.toSeconds(elapsedMillis), clicksCount);
    }

    private void buildLoader(String adUnitId) {
        this.placementId = adUnitId;
        this.adLoader = new AdLoader.Builder(this.context, adUnitId)
                .forNativeAd(nativeAd -> this.onNativeAdLoaded(adUnitId, nativeAd))
                .withAdListener(new AdListener() {
                    public void onAdClicked() {
                        Log.d(TAG, "onAdClicked");
                        super.onAdClicked();
                    }

                    public void onAdClosed() {
                        Log.d(TAG, "onAdClosed");

                        // Must run before lastOpenTime is reset; otherwise reportElapsedTime would
                        // see 0 and skip the report.
                        reportElapsedTime(context);
                        lastOpenTime = 0;

                        super.onAdClosed();
                    }

                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        Log.d(TAG, "onAdFailedToLoad errorCode " + errorCode.getCode());
                        // Failure still emits a result, the shared empty item, so observers are
                        // not left waiting. adLoaded stays false, so hasFreshAd reports false.
                        emitAd(EmptyAdItem.EMPTY);
                    }

                    public void onAdImpression() {
                        Log.d(TAG, "onAdImpression");
                        // The screen parameter is adConfig.name, which is null when DEFAULT is
                        // used.
                        analytics.logNativeShow(adConfig.name);
                        statusSubject.onNext(AdStatus.IMPRESSION);

                        super.onAdImpression();
                    }

                    public void onAdLoaded() {
                        Log.d(TAG, "onAdLoaded");

                        super.onAdLoaded();
                    }

                    // The steps run in order: publish the open event and the click status, stamp
                    // the open time for the close-time duration, record the open and click with
                    // the gate, then increment the persisted native click counter. That new count
                    // goes to analytics, where the fourth click triggers the level event.
                    public void onAdOpened() {
                        Log.d(TAG, "onAdOpened");
                        eventSubject.onNext(AdEvent.OPEN);

                        statusSubject.onNext(AdStatus.CLICK);

                        lastOpenTime = System.currentTimeMillis();

                        AdGate.recordOpen(context);
                        AdGate.recordClick(context);
                        int clicksCount = ThemePreferences.incrementNativeAdClickCount(context);

                        analytics.logNativeClick(clicksCount, adConfig.name);

                        super.onAdOpened();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(this.adChoicesPlacement)
                        .build()
                )
                .build();
    }

     private void emitAd(AdItem ad) {
        // setValue must be called on the main thread under LiveData's rules; the subject then
        // receives the same item.
        setValue(ad);
        nativeAdSubject.onNext(ad);
    }

    /**
     * True only when an ad has loaded since the last loadAd and the current value is a non-empty
     * item. Resetting adLoaded in loadAd keeps an older ad from counting while a new request is
     * pending.
     */
    public boolean hasFreshAd() {
        if (!this.adLoaded) {
            return false;
        }

        AdItem ad = this.getValue();
        return ad != null && !ad.isEmpty();
    }

    public void loadAd() {
        this.adLoaded = false;

        AdManagerAdRequest.Builder adManagerBuilder = new AdManagerAdRequest.Builder();

        // A non-personalized request carries "npa" = "1" in the AdMob adapter's extras bundle.
        if (!this.personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adManagerBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdManagerAdRequest adManagerAdRequest = adManagerBuilder.build();
        this.adLoader.loadAd(adManagerAdRequest);
    }

    /**
     * Rebuilds the loader without loading. firstLoad is not reset, so priceTier is not recomputed
     * for the new unit.
     */
    public void replacePlacementId(String adUnitId) {
        Log.d(TAG, "replacing placementId " + this.placementId + " with placementId " + adUnitId);
        buildLoader(adUnitId);
    }

    public Observable<AdItem> observeAds() {
        // Ads are delivered on the scheduler from SchedulerProvider, while status is returned as
        // is, on whatever thread the SDK callback used.
        return nativeAdSubject.observeOn(SchedulerProvider.get());
    }
    public Observable<AdStatus> observeStatus() {
        return statusSubject;
    }
}

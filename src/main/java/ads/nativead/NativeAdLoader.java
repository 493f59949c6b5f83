/*
 * Wraps the ads SDK's AdLoader for one ad unit. loadAd sends a request, which carries an npa=1
 * extra when ads are not personalized. Each result is published both as the LiveData value and on
 * a BehaviorSubject: a wrapped ad on success, NativeAdWrapper.EMPTY on failure. Listener callbacks
 * report impressions, opens and paid events to AdAnalyticsHelper and AdGate. The shared instance
 * has no AdLoader and a completed subject.
 */
package ads.nativead;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import gate.AdGate;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import app.theme2.ThemePreferences;

public class NativeAdLoader extends MutableLiveData<NativeAdWrapper> {

    /**
     * Built with the private constructor, so it has no AdLoader and isLoading returns false.
     */
    public static final NativeAdLoader instance = new NativeAdLoader();

    /**
     * Set by a successful load and cleared at the start of each loadAd.
     */
    private boolean hasLoaded;
    private boolean personalizedAds;
    private int adChoicesPlacement = 1;
    private AdLoader adLoader;
    /**
     * Keeps the latest result for late subscribers; the no-arg constructor completes it at once,
     * so they receive only completion.
     */
    private Subject<NativeAdWrapper> resultSubject = BehaviorSubject.<NativeAdWrapper>create().toSerialized();
    private int retryCount;
    private boolean testMode;
    private String adUnitId;
    private AdAnalyticsHelper paidEventReporter;

    private NativeAdLoader() {
        resultSubject.onComplete();
    }

    public NativeAdLoader(
            Context context,
            String adUnitId,
            boolean personalizedAds,
            boolean testMode
    ) {
        // Uses AdChoices placement 1.
        this(context, adUnitId, 1, personalizedAds, testMode);
    }

    public NativeAdLoader(
            final Context context,
            String adUnitId,
            int adChoicesPlacement,
            boolean personalizedAds,
            boolean testMode
    ) {
        this.adUnitId = adUnitId;
        this.paidEventReporter = new AdAnalyticsHelper(context);
        this.adChoicesPlacement = adChoicesPlacement;
        this.personalizedAds = personalizedAds;
        this.testMode = testMode;
        // The AdLoader is built once here and reused by every loadAd call.
        this.adLoader = new AdLoader.Builder(context, this.adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeAdLoader.this.onNativeAdLoaded(context, nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        Log.d("AdmobNativeLoader",
                                "onAdFailedToLoad errorCode " + errorCode.getCode());
                        // A failure is published as EMPTY so consumers see an outcome either way.
                        NativeAdLoader.this.emit(NativeAdWrapper.EMPTY);
                        retryCount++;

                        if (retryCount <= -1) {
                            loadAd();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        paidEventReporter.logNativeShow("");
                    }

                    // An open is recorded in AdGate as both an open and a click, and the stored
                    // click counter is raised and logged.
                    @Override
                    public void onAdOpened() {
                        AdGate.recordOpen(context);

                        AdGate.recordClick(context);

                        int counter = ThemePreferences.incrementNativeAdClickCount(context);

                        paidEventReporter.logNativeClick(counter, "");

                        super.onAdOpened();
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                // Methods in the NativeAdOptions.Builder class can be
                                // used here to specify individual options settings.
                                .setAdChoicesPlacement(this.adChoicesPlacement)
                                .build()
                )
                .build();
    }

    private void onPaidEvent(Context context, NativeAd ad, AdValue value) {
        AdAnalyticsHelper.logPaidImpression(context, value, ad.getResponseInfo(), adUnitId);
    }

    /**
     * The paid-event listener is attached before the ad is published.
     */
    private void onNativeAdLoaded(final Context context, final NativeAd ad) {
        hasLoaded = true;

        ad.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue value) {
                NativeAdLoader.this.onPaidEvent(context, ad, value);
            }
        });

        emit(NativeAdWrapper.fromAdMob(ad));
    }

    /**
     * Updates LiveData observers and Rx subscribers with the same value.
     */
    private void emit(NativeAdWrapper home) {
        setValue(home);
        resultSubject.onNext(home);
    }

    /**
     * True only after a success since the last loadAd, and only while the current value is present
     * and not empty.
     */
    public boolean hasLoadedAd() {
        if (!hasLoaded) {
            return false;
        }

        NativeAdWrapper wrapper = getValue();

        return !(wrapper == null || wrapper.isEmpty);
    }

    public boolean isLoading() {
        return adLoader == null ? false : adLoader.isLoading();
    }

    /**
     * Cleared so hasLoadedAd stays false until this request succeeds.
     */
    public void loadAd() {
        hasLoaded = false;

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // Only non-personalized requests attach a network extras bundle (npa=1) for AdMobAdapter.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        adLoader.loadAd(builder.build());
    }
}

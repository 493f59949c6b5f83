/*
 * Keeps one native ad for the full-screen detail screen and republishes its values through a
 * MediatorLiveData. loadDetailAdOnce requests only when no loader exists yet. refreshDetailAd
 * checks that ads are enabled, skips while a request is pending, detaches the old loader and
 * starts a new one.
 */
package ui.detail;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.ad.AdManager;
import com.privolor.gdpr.GDPRHelper;

import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdWrapper;

public class DetailFullscreenViewModel extends AndroidViewModel {

    private final String TAG = "DetailFullscreenVM";

    private NativeAdLoader ad;
    /**
     * Null values are dropped. postValue is used so updates may come from any thread.
     */
    private final Observer<NativeAdWrapper> adObserver = new Observer<NativeAdWrapper>() {
        @Override
        public void onChanged(NativeAdWrapper ad) {
            if (ad == null)
                return;
            adLiveData.postValue(ad);
        }
    };


    private MediatorLiveData<NativeAdWrapper> adLiveData = new MediatorLiveData<>();

    public DetailFullscreenViewModel(Application app) {
        super(app);
    }


    private void loadAd(String adPlacement, int adLayoutId) {
        ad = new NativeAdLoader(getApplication(), adPlacement, adLayoutId, GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()));
        ad.loadAd();
        // The mediator only forwards this source's values while it has an active observer of its
        // own.
        adLiveData.addSource(ad, adObserver);
    }

    /**
     * only do it once.
     */
    public void loadDetailAdOnce() {
        // Any existing loader counts as loaded, even one whose request failed.
        if (ad != null) {
            Log.d(this.TAG, "loadDetailAdOnce - already loaded. Skipping.");
            return;
        }
        refreshDetailAd();
    }

    void refreshDetailAd() {
        if (!AdManager.shouldShowAds(getApplication())) {
            Log.d(this.TAG, "refreshDetailAd - ads disabled. Skipping.");
            return;
        }

        // a new ad was requested but is not ready yet, so do nothing
        if (ad != null && ad.isLoading()) {
            Log.d(this.TAG, "refreshDetailAd - already in loading. Skipping.");
            return;
        }

        if (ad != null) {
            // Detaching the old loader keeps its late results from overwriting the new ad.
            adLiveData.removeSource(ad);
        }

        Log.d(this.TAG, "refreshDetailAd - ad request");
        // Requests with an empty placement and layout 0.
        loadAd("", 0);
    }
}

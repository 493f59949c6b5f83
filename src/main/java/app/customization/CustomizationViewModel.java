/*
 * Activity-scoped state behind the customization screen's native ad and loading overlay.
 * loadNativeAd creates the loader that getNativeAd exposes, and the home view model's customize
 * interstitial status feeds showLoading. Callers must call setHomeViewModel before
 * bindHomeViewModel, and loadNativeAd before getNativeAd.
 */
package app.customization;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.ad.AdManager;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeViewModel;
import com.privolor.keyboard.theme.ads.AdStatus;

import ads.nativead.AdmobInterstitialLoader;
import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdWrapper;

public class CustomizationViewModel extends AndroidViewModel {

    private boolean adClosed;
    private NativeAdLoader nativeAd;
    private MediatorLiveData<Boolean> showLoading = new MediatorLiveData<>();
    private AdmobInterstitialLoader adStatus;
    private OneHomeViewModel homeViewModel;
    /**
     * Posts false to showLoading when the interstitial reports CLOSED; other statuses leave it
     * unchanged.
     */
    private final Observer<AdStatus> adStatusObserver = new Observer<AdStatus>() {
        @Override
        public void onChanged(AdStatus status) {
            Log.d("CustomizationViewModel", "customizationInterstitial status changed " + status);
            if(AdStatus.CLOSED.equals(status)) {
                showLoading.postValue(Boolean.FALSE);
            }
        }
    };

    public CustomizationViewModel(Application application) {
        super(application);
    }

    public LiveData<NativeAdWrapper> getNativeAd() {
        // Null until loadNativeAd has run.
        return nativeAd;
    }

    public LiveData<Boolean> getShowLoading() {
        return showLoading;
    }

    public void loadNativeAd() {
        // The loader is created whether or not ads are shown, so getNativeAd is non-null
        // afterwards; it only loads when AdManager allows ads.
        nativeAd = new NativeAdLoader(getApplication(), "",
                GDPRHelper.isConsentGiven(getApplication()),
                GDPRHelper.isCcpaUser(getApplication()));
        if (AdManager.shouldShowAds(getApplication())) {
            nativeAd.loadAd();
        }
    }

    public void setAdClosed(boolean adClosed) {
        this.adClosed = adClosed;
    }

    /**
     * Does nothing until setHomeViewModel has been called. Earlier sources are removed before
     * adding the current one, so repeated binding keeps a single source.
     */
    public void bindHomeViewModel() {
        if (homeViewModel != null) {
            if (adStatus != null) {
                showLoading.removeSource(adStatus.getStatus());
            }
            adStatus = homeViewModel.getCustomizeAd();
            showLoading.removeSource(adStatus.getStatus());
            showLoading.addSource(adStatus.getStatus(), adStatusObserver);
        }
    }

    public void setHomeViewModel(OneHomeViewModel homeViewModel) {
        this.homeViewModel = homeViewModel;
    }
}

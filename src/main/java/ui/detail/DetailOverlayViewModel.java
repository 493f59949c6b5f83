/*
 * On creation, picks a popup ad layout from Firebase Remote Config, publishes the key and the
 * layout, and starts a native ad request whose results are republished through a MediatorLiveData.
 * showAd only initialises interstitials through the ad manager.
 */
package ui.detail;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.ad.AdManager;
import com.privolor.gdpr.GDPRHelper;

import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdWrapper;

public class DetailOverlayViewModel extends AndroidViewModel {

    private NativeAdLoader ad;
    /**
     * Null values are dropped; postValue allows delivery from any thread.
     */
    private final Observer<NativeAdWrapper> adListener = new Observer<NativeAdWrapper>() {
        @Override
        public void onChanged(NativeAdWrapper ad) {
            if (ad == null)
                return;
            adLiveData.postValue(ad);
        }
    };

    private MediatorLiveData<NativeAdWrapper> adLiveData = new MediatorLiveData<>();
    private MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private MutableLiveData<DetailOverlayLayout> layoutLiveData = new MutableLiveData<>();

    public DetailOverlayViewModel(@NonNull Application application) {
        super(application);
        // The config read and the ad request both happen during construction, before any observer
        // is attached.
        this.loadConfig();
    }

    private String resolveString(int resId) {
        return getApplication().getString(resId);
    }

    private void loadAd(String adPlacement, int adLayoutId) {
        ad = new NativeAdLoader(getApplication(), adPlacement, adLayoutId, GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()));
        ad.loadAd();
        adLiveData.addSource(ad, adListener);
    }

    public void showAd(Activity context) {
        AdManager.getInstance().initInterstitials(context);
    }

    private void loadConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The remote key is used only when the last fetch status equals -1; any other status falls
        // back to "layout_1".
        boolean isConfigFetched = -1 == remoteConfig.getInfo().getLastFetchStatus();
        String layoutKey = isConfigFetched ? remoteConfig.getString("detailOverlayAdLayout") : "layout_1";

        // The title LiveData receives the layout key itself, not the resolved title string.
        this.titleLiveData.postValue(layoutKey);
        // An empty or unknown remote value maps to LAYOUT_1.
        DetailOverlayLayout detailOverlayLayout = DetailOverlayLayout.fromKey(layoutKey);
        layoutLiveData.postValue(detailOverlayLayout);
        int resId = detailOverlayLayout.titleResId;
        // The resolved title string becomes loadAd's placement argument and the variant its layout
        // argument, e.g. layout_2 passes variant 1.
        String title = this.resolveString(resId);
        int layoutId = detailOverlayLayout.variant;
        loadAd(title, layoutId);
    }
}

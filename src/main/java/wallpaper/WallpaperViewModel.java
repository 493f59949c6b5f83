/*
 * Holds the native ad loader for WallpaperFragment in an AndroidViewModel, so the loader survives
 * configuration changes. Each loadAds call builds a new NativeAdLoader with the current consent
 * flags, and it loads an ad only when AdManager allows ads.
 */
package wallpaper;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdWrapper;

import com.privolor.ad.AdManager;
import com.privolor.gdpr.GDPRHelper;

public class WallpaperViewModel extends AndroidViewModel {

    private boolean loadEnabled;
    private NativeAdLoader nativeAdLoader;

    public WallpaperViewModel(Application application) {
        super(application);
    }

    /**
     * The loader itself serves as the LiveData. It is null until loadAds runs and is replaced on
     * each call.
     */
    LiveData<NativeAdWrapper> getAdData() {
        return nativeAdLoader;
    }

    void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    void loadAds() {
        nativeAdLoader = new NativeAdLoader(
                getApplication(),
                "",
                GDPRHelper.isConsentGiven(getApplication()),
                GDPRHelper.isCcpaUser(getApplication()));

        if (AdManager.shouldShowAds(getApplication()))
            nativeAdLoader.loadAd();
    }

}

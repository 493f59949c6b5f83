/*
 * Holds the home screen's ad state and turns button taps into UserAction values. Each action
 * method records pendingAction. If its interstitial is ready, it shows the ad and sets loading to
 * true; otherwise it posts the action straight to nextAction. When any of the four interstitials
 * reports CLOSED, adStatusObserver posts pendingAction and clears loading, while READY statuses
 * are pushed into adStatusSubject. loadAds has to run before any action method, because those
 * methods call into the loaders that initAds creates.
 */
package com.privolor.keyboard.theme.activation.onescreen.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.privolor.ad.AdManager;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.theme.ads.AdStatus;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.Observable;

import ads.nativead.AdmobInterstitialLoader;
import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdWrapper;

public class OneHomeViewModel extends AndroidViewModel {

    public enum UserAction {
        MAIN, CUSTOMIZE, CHOOSE_WALLPAPER, MORE_THEMES, PREMIUM_APP
    }

    private MutableLiveData<Boolean> loading;
    /**
     * Starts at LOADING and gives its latest value to each new subscriber; later, only READY
     * values are pushed.
     */
    private BehaviorSubject<AdStatus> adStatusSubject;

    private NativeAdLoader nativeAdLoader;
    /**
     * Collects the status of all four interstitials through adStatusObserver, and the fragment
     * observes it as the next UserAction.
     */
    private MediatorLiveData<UserAction> nextAction;

    private AdmobInterstitialLoader wallpaperAd;
    private AdmobInterstitialLoader customizeAd;
    private AdmobInterstitialLoader moreThemesAd;
    private AdmobInterstitialLoader premiumAppAd;
    private boolean isCalledFromDeepLink;

    /**
     * Holds only one action. A second tap before the first ad closes replaces it, and the later
     * CLOSED delivers the newer action.
     */
    private UserAction pendingAction = UserAction.MAIN;

    public OneHomeViewModel(Application application) {
        super(application);

        this.loading = new MutableLiveData<>();
        this.loading.setValue(Boolean.FALSE);
        this.adStatusSubject = BehaviorSubject.createDefault(AdStatus.LOADING);
        this.nextAction = new MediatorLiveData<>();
    }

    public AdmobInterstitialLoader getCustomizeAd() {
        return customizeAd;
    }

    public LiveData<NativeAdWrapper> getNativeAd() {
        return nativeAdLoader;
    }

    public Observable<AdStatus> getAdStatus() {
        return adStatusSubject;
    }

    public LiveData<UserAction> getNextAction() {
        return nextAction;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * With a null context no loaders are created; all four interstitials use the same consent and
     * CCPA flags.
     */
    private void initAds(Context context) {
        if (context == null) return;

        Log.d("OneHomeViewModel", "init - isCalledFromDeepLink " + isCalledFromDeepLink);

        customizeAd = new AdmobInterstitialLoader(context, "",
                GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()), true);
        wallpaperAd = new AdmobInterstitialLoader(context, "",
                GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()), true);
        moreThemesAd = new AdmobInterstitialLoader(context, "",
                GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()), true);
        premiumAppAd = new AdmobInterstitialLoader(context, "",
                GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()), true);

        // The loaders are always created and their statuses always wired, but ads are requested
        // only when AdManager allows them.
        if (AdManager.shouldShowAds(getApplication())) {
            customizeAd.loadAd();
            wallpaperAd.loadAd();
            moreThemesAd.loadAd();
            premiumAppAd.loadAd();
        }

        // MediatorLiveData listens to these sources only while it has an active observer.
        nextAction.addSource(customizeAd.getStatus(), adStatusObserver);
        nextAction.addSource(wallpaperAd.getStatus(), adStatusObserver);
        nextAction.addSource(moreThemesAd.getStatus(), adStatusObserver);
        nextAction.addSource(premiumAppAd.getStatus(), adStatusObserver);
    }

    /**
     * Builds the native loader first and then the interstitials, using the application as context.
     */
    public void loadAds() {
        initNativeAdLoader();
        initAds(getApplication());
    }

    public void initNativeAdLoader() {
        nativeAdLoader = new NativeAdLoader(getApplication(), "",
                GDPRHelper.isConsentGiven(getApplication()), GDPRHelper.isCcpaUser(getApplication()));
        if (AdManager.shouldShowAds(getApplication())) nativeAdLoader.loadAd();
    }

    /**
     * With the wallpaper ad ready, the overlay shows and CHOOSE_WALLPAPER waits for that ad's
     * CLOSED status; with no ready ad, CHOOSE_WALLPAPER is posted right away.
     */
    void chooseWallpaper(Activity activity) {
        pendingAction = UserAction.CHOOSE_WALLPAPER;
        if (wallpaperAd.isReady()) {
            loading.postValue(Boolean.TRUE);
            wallpaperAd.show(activity);
        } else {
            nextAction.postValue(pendingAction);
        }
    }

    void customizeTheme(Activity activity) {
        pendingAction = UserAction.CUSTOMIZE;
        if (customizeAd.isReady()) {
            loading.postValue(Boolean.TRUE);
            customizeAd.show(activity);
        } else {
            nextAction.postValue(pendingAction);
        }
    }

    void moreThemes(Activity activity) {
        pendingAction = UserAction.MORE_THEMES;
        if (moreThemesAd.isReady()) {
            loading.postValue(Boolean.TRUE);
            moreThemesAd.show(activity);
        } else {
            nextAction.postValue(pendingAction);
        }
    }

    void premiumApp(Activity activity) {
        pendingAction = UserAction.PREMIUM_APP;
        if (premiumAppAd.isReady()) {
            loading.postValue(Boolean.TRUE);
            premiumAppAd.show(activity);
        } else {
            nextAction.postValue(pendingAction);
        }
    }

    private final Observer<AdStatus> adStatusObserver = new Observer<AdStatus>() {
        @Override
        public void onChanged(AdStatus nextStatus) {
            // LOADING, the subject's start value, and all other statuses are not forwarded.
            if (AdStatus.READY.equals(nextStatus)) {
                adStatusSubject.onNext(nextStatus);
            }

            // A CLOSED from any of the four loaders delivers whatever pendingAction holds and
            // hides the overlay.
            if (AdStatus.CLOSED.equals(nextStatus)) {
                nextAction.postValue(pendingAction);
                loading.postValue(Boolean.FALSE);
            }
        }
    };

    /**
     * In this class the flag is only logged, in initAds.
     */
    public void setCalledFromDeepLink(boolean calledFromDeepLink) {
        isCalledFromDeepLink = calledFromDeepLink;
    }
}

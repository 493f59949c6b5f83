package com.privolor.keyboard.theme.activation;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.gdpr.GDPRHelper;

import ads.nativead.AdmobInterstitialLoader;

/**
 * Holds eight interstitial loaders, a main and an Alt one for each of four flows (wallpaper, go to
 * apply, apply theme, premium), all built with the same consent flags. Each show method displays
 * its loader only when that loader is ready. It records in nextAction what the screen should do
 * once the ad closes, and returns whether an ad was shown, so on false the caller acts at once.
 * Because the view model is obtained per activity, nextAction survives while the ad covers the
 * screen; the caller reads it on resume and must call resetNextAction so the follow-up runs only
 * once.
 */
public class InterstitialsV1ViewModel extends AndroidViewModel {

    private AdmobInterstitialLoader wallpaperAd;
    private AdmobInterstitialLoader applyAd;
    private AdmobInterstitialLoader applyThemeAd;
    private AdmobInterstitialLoader premiumAd;

    private AdmobInterstitialLoader wallpaperAltAd;
    private AdmobInterstitialLoader applyAltAd;
    private AdmobInterstitialLoader applyThemeAltAd;
    private AdmobInterstitialLoader premiumAltAd;

    /**
     * NONE means no follow-up is pending. Each successful show overwrites the value, so only the
     * latest ad's action is kept.
     */
    private NextAction nextAction = NextAction.NONE;

    public InterstitialsV1ViewModel(@NonNull Application application) {
        super(application);

        // Consent and CCPA status are read once, at construction, and passed by value to every
        // loader.
        boolean obtainConsent = GDPRHelper.isConsentGiven(application);
        boolean allowLimitAds = GDPRHelper.isCcpaUser(application);

        wallpaperAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);
        applyAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);
        applyThemeAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);
        premiumAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);


        wallpaperAltAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);
        applyAltAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);
        applyThemeAltAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);
        premiumAltAd = new AdmobInterstitialLoader(application, "", obtainConsent, allowLimitAds, true);


    }

    void resetNextAction() {
        nextAction = NextAction.NONE;
    }

    NextAction getNextAction() {
        return nextAction;
    }

    void destroyAds() {
        wallpaperAd.loadAd();
        applyAd.loadAd();
        applyThemeAd.loadAd();
        premiumAd.loadAd();

        wallpaperAltAd.loadAd();
        applyAltAd.loadAd();
        applyThemeAltAd.loadAd();
        premiumAltAd.loadAd();

    }

    /**
     * A ready ad is shown and APPLY_THEME recorded. On false nothing changes and the caller
     * applies the theme itself; showApplyThemeAltAd does the same with the Alt loader.
     */
    boolean showApplyThemeAd(Activity activity) {
        if (applyThemeAd.isReady()) {
            applyThemeAd.show(activity);
            nextAction = NextAction.APPLY_THEME;
            return true;
        }
        return false;
    }
    boolean showApplyThemeAltAd(Activity activity) {
        if (applyThemeAltAd.isReady()) {
            applyThemeAltAd.show(activity);
            nextAction = NextAction.APPLY_THEME;
            return true;
        }
        return false;
    }

    /**
     * Same pattern, recording GO_TO_APPLY, for the apply and applyAlt loaders.
     */
    boolean showApplyAd(Activity activity) {
        if (applyAd.isReady()) {
            applyAd.show(activity);
            nextAction = NextAction.GO_TO_APPLY;
            return true;
        }
        return false;
    }

    boolean showApplyAltAd(Activity activity) {
        if (applyAltAd.isReady()) {
            applyAltAd.show(activity);
            nextAction = NextAction.GO_TO_APPLY;
            return true;
        }
        return false;
    }

    /**
     * Same pattern, recording GO_TO_SET_WALLPAPER, for both wallpaper loaders.
     */
    boolean showWallpaperAd(Activity activity) {
        if (wallpaperAd.isReady()) {
            wallpaperAd.show(activity);
            nextAction = NextAction.GO_TO_SET_WALLPAPER;
            return true;
        }
        return false;
    }
    boolean showWallpaperAltAd(Activity activity) {
        if (wallpaperAltAd.isReady()) {
            wallpaperAltAd.show(activity);
            nextAction = NextAction.GO_TO_SET_WALLPAPER;
            return true;
        }
        return false;
    }


    /**
     * Unlike the other flows, OPEN_PREMIUM_THEME is set before show is called, so the action is
     * already recorded while show runs.
     */
    boolean showPremiumAd(Activity activity) {
        if (premiumAd.isReady()) {
            nextAction = NextAction.OPEN_PREMIUM_THEME;
            premiumAd.show(activity);
            return true;
        }
        return false;
    }

    boolean showPremiumAltAd(Activity activity) {
        if (premiumAltAd.isReady()) {
            nextAction = NextAction.OPEN_PREMIUM_THEME;
            premiumAltAd.show(activity);
            return true;
        }
        return false;
    }

    /**
     * Follow-up steps a screen runs after an interstitial closes; Step4Fragment handles
     * OPEN_PREMIUM_THEME and APPLY_THEME.
     */
    enum NextAction {
        NONE, OPEN_PREMIUM_THEME, GO_TO_SET_WALLPAPER, APPLY_THEME, GO_TO_APPLY
    }
}

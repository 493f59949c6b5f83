/*
 * Creates three RewardedAdManager instances lazily, one per rewarded placement, and keeps them for
 * the life of the ViewModel. Each getter builds its manager on the first call from the
 * application, an ad unit id read from string resources, and the consent and CCPA flags as they
 * stand at that moment. Later calls return the same instance, so later consent changes do not
 * reach a manager that already exists.
 */
package ads.nativead;

import android.app.Application;

import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;

public class RewardedAdViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Each stays null until its getter is first called.
     */
    private RewardedAdManager carouselKbAd;
    private RewardedAdManager carouselLwAd;
    private RewardedAdManager unlockVfxAd;

    public RewardedAdViewModel(Application application) {
        super(application);
    }

    /**
     * Resolves strings through the application, so no Activity is needed.
     */
    private String getString(int resId) {
        return getApplication().getString(resId);
    }

    public RewardedAdManager getCarouselKbAd() {
        if (carouselKbAd == null) {
            carouselKbAd = new RewardedAdManager(
                    getApplication(),
                    getString(R.string.ads_rewarded_admob_carousel_kb),
                    GDPRHelper.isConsentGiven(getApplication()),
                    GDPRHelper.isCcpaUser(getApplication()),
                    true
            );
        }

        return carouselKbAd;
    }

    public RewardedAdManager getCarouselLwAd() {
        if (carouselLwAd == null) {
            carouselLwAd = new RewardedAdManager(
                    getApplication(),
                    getString(R.string.ads_rewarded_admob_carousel_lw),
                    GDPRHelper.isConsentGiven(getApplication()),
                    GDPRHelper.isCcpaUser(getApplication()),
                    true
            );
        }

        return carouselLwAd;
    }

    public RewardedAdManager getUnlockVfxAd() {
        if (unlockVfxAd == null) {
            unlockVfxAd = new RewardedAdManager(
                    getApplication(),
                    getString(R.string.ads_rewarded_admob_unlock_vfx),
                    GDPRHelper.isConsentGiven(getApplication()),
                    GDPRHelper.isCcpaUser(getApplication()),
                    true
            );
        }

        return unlockVfxAd;
    }

}

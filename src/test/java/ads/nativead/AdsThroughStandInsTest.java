/*
 * Robolectric tests that drive the interstitial loader, the rewarded ad manager and the click
 * counter, and check what they publish: statuses, reward events, request extras and preference
 * observers. The main looper is idled after each step so callbacks posted to it have run before
 * the assertions. One test replaces InterstitialAd.load with a shadow that records the request.
 */
package ads.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.helper.MultiprocessPreferences;
import com.privolor.keyboard.theme.ads.AdStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gate.AdGate;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsThroughStandInsTest {

    /** Keeps the request an interstitial load is given, so the test can read its extras. */
    @Implements(InterstitialAd.class)
    public static class RequestRecordingInterstitialAd {
        /**
         * Static, so it keeps the last request across tests; only the test that installs this
         * shadow reads it.
         */
        static AdRequest lastRequest;

        /**
         * Records the request and never calls the callback, so the load in that test never
         * completes.
         */
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            lastRequest = request;
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text is exactly Ad; returns null
     * when none is found, which the test uses to check that the view was removed.
     */
    private static View findPlaceholder(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && "Ad".contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findPlaceholder((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void interstitialIsShownAndDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument carries consent, given as true here, in the position the consent test
        // fills from GDPRHelper.
        AdmobInterstitialLoader loader = new AdmobInterstitialLoader(activity, "interstitial-unit", true, true, false);
        List<AdStatus> statuses = new ArrayList<>();
        loader.asFlow().subscribe(statuses::add);

        loader.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.isReady());

        loader.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View placeholder = findPlaceholder(decor);
        assertNotNull(placeholder);
        // Showing consumes the loaded ad, so the loader is no longer ready.
        assertFalse(loader.isReady());

        // Clicking the placeholder closes the ad; it must then be gone from the window, and CLOSED
        // must be the last status published.
        placeholder.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findPlaceholder(decor));
        assertEquals(AdStatus.CLOSED, statuses.get(statuses.size() - 1));
    }

    @Test
    public void rewardedAdGrantsItsReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedAdManager manager = new RewardedAdManager(activity, "rewarded-unit", true, false, false);
        List<RewardItem> rewards = new ArrayList<>();
        // observeForever because the test has no lifecycle owner; every reward event is appended.
        manager.getRewardItem().observeForever(rewards::add);

        manager.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdStatus.READY, manager.getStatusLiveData().getValue());

        manager.show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rewards.size());
        // The reward the ad unit carries reaches the manager's reward event.
        assertSame(RewardItem.DEFAULT_REWARD, rewards.get(0));
        // The status is still OPENED after the reward, as nothing closed the ad.
        assertEquals(AdStatus.OPENED, manager.getStatusLiveData().getValue());
    }

    @Test
    @Config(shadows = RequestRecordingInterstitialAd.class)
    public void refusedConsentMakesRequestsNonPersonalized() {
        Application app = RuntimeEnvironment.getApplication();
        GDPRHelper.setConsentGiven(app, false);

        // As the program builds its interstitials: personalized only when consent was given.
        AdmobInterstitialLoader loader = new AdmobInterstitialLoader(app, "interstitial-unit",
                GDPRHelper.isConsentGiven(app), true, false);
        loader.loadAd();

        // npa set to 1 in the AdMob adapter extras is how the request asks for non-personalized
        // ads.
        Bundle extras = RequestRecordingInterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertNotNull(extras);
        assertEquals("1", extras.getString("npa"));
    }

    /** Each ad click is counted through the preferences provider, which keeps one observer for them all. */
    @Test
    public void countedAdClicksKeepOneObserverOnThePreferences() {
        Application app = RuntimeEnvironment.getApplication();
        AdGate.recordClick(app);
        // The baseline is taken after the first click, which may register the observer; the two
        // later clicks must add none.
        int observers = shadowOf(app.getContentResolver()).getContentObservers(MultiprocessPreferences.contentUri).size();
        AdGate.recordClick(app);
        AdGate.recordClick(app);
        assertEquals(observers, shadowOf(app.getContentResolver()).getContentObservers(MultiprocessPreferences.contentUri).size());
    }
}

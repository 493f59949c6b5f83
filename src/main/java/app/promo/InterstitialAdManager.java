/*
 * Manages six interstitial slots. Each slot is a string triple of network type, ad unit id and
 * load state, paired with an InterstitialAd in a parallel array. loadNextAd chooses which slots to
 * request from their current states, and refreshSlot starts or restarts loading for fb slots
 * through requestAd. Each ad's listener moves its slot's state forward and logs show and click
 * events to Firebase Analytics. hasLoadedAd tells callers whether any slot is ready, and
 * setLoadingVisible toggles an overlay that is hidden once an ad is displayed.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.R;

/**
 * Interstitial ad manager for choosing best CPM across ad networks
 */
public class InterstitialAdManager {
    /**
     * Used for ad unit strings in the constructor and for finding the loading overlay in its
     * window.
     */
    private final Activity activity;
    private FirebaseAnalytics analytics;
    // index 0 = ad network type "admob" or "fb"
    // index 1 = ad unit id
    // index 2 = load state: null, "waiting", "ok", "nofill" or "used"
    private String[][] slots = new String[6][3];
    private String logTag = "Interstitial";
    private String label = "";
    /**
     * ads[i] belongs to slots[i] and stays null until requestAd runs for that slot. refreshSlot
     * relies on this by calling requestAd only while the slot's state is still null.
     */
    private InterstitialAd[] ads = new InterstitialAd[6];
    private Handler handler = new Handler();

    /**
     * Slot order sets the request order used by loadNextAd: slots 0 to 2 and 5 are admob, while 3
     * and 4 are fb. All states start null.
     */
    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
        slots[0][0] = "admob"; slots[0][1] = activity.getString(R.string.ads_interstitial_admob_15); slots[0][2] = null;
        slots[1][0] = "admob"; slots[1][1] = activity.getString(R.string.ads_interstitial_admob_10); slots[1][2] = null;
        slots[2][0] = "admob"; slots[2][1] = activity.getString(R.string.ads_interstitial_admob_7_5); slots[2][2] = null;
        slots[3][0] = "fb"; slots[3][1] = activity.getString(R.string.ads_interstitial_fb_cpm); slots[3][2] = null;
        slots[4][0] = "fb"; slots[4][1] = activity.getString(R.string.ads_interstitial); slots[4][2] = null;
        slots[5][0] = "admob"; slots[5][1] = activity.getString(R.string.ads_interstitial_admob); slots[5][2] = null;
        analytics = FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext());
    }

    private void requestAd(final int slot) {
        // Copied at request time, so the listener reports the label that was in effect when this
        // ad was requested.
        final String label = this.label;
        slots[slot][2] = "waiting";
        Log.d(logTag, "Interstitial " + slot + ": waiting");
        // A new ad object replaces any earlier one for the slot. Later reloads in refreshSlot
        // reuse it together with this same listener.
        ads[slot] = new InterstitialAd(FacebookSdk.getApplicationContext(), slots[slot][1]);
        ads[slot].setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                slots[slot][2] = "ok";
                Log.d(logTag, "Interstitial " + slot + ": ok");
            }

            @Override
            public void onError(Ad ad, AdError e) {
                slots[slot][2] = "nofill";
                // Only a failure of slot 3 moves the chain on. On a fresh manager, loadNextAd
                // requests slot 3. If that fails, slots 0 to 2 are still null rather than waiting,
                // so the last branch of loadNextAd requests slot 4; it also tries slot 5, which
                // refreshSlot leaves alone because it is admob.
                if (slot == 3) loadNextAd();
                Log.d(logTag, "Interstitial " + slot + ": nofill");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Marking the slot used lets a later refreshSlot reload it, and the loading
                // overlay is hidden once the ad is on screen.
                slots[slot][2] = "used";
                Log.d(logTag, "Interstitial " + slot + ": USED");

                // Firebase log ad show event
                Bundle bundle = new Bundle();
                bundle.putString("label", label);
                bundle.putString("Ad_Network", "FB");
                analytics.logEvent("FB_Interstitial_Show", bundle);
                analytics.logEvent("Interstitial_Show", bundle);
                // The second FB_Interstitial_Show event carries only content_type, so that event
                // name is logged twice per display.
                bundle = new Bundle();
                bundle.putString("content_type", "Show");
                analytics.logEvent("FB_Interstitial_Show", bundle);

                setLoadingVisible(false);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Firebase log ad click event
                Bundle bundle = new Bundle();
                bundle.putString("label", label);
                bundle.putString("Ad_Network", "FB");
                analytics.logEvent("FB_Interstitial_Click", bundle);
                analytics.logEvent("Interstitial_Click", bundle);
                bundle = new Bundle();
                bundle.putString("content_type", "Click");
                analytics.logEvent("FB_Interstitial_Click", bundle);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After dismissal the slot is in the used state, so refreshSlot reloads the same
                // ad object for the next show.
                refreshSlot(slot);
            }
        });
        this.ads[slot].loadAd();
    }

    private void refreshSlot(int slot) {
        if ("admob".equals(slots[slot][0])) {
            // AdMob slots are not requested here
            if (slots[slot][2] != null && !"used".equals(slots[slot][2])) {
                "nofill".equals(slots[slot][2]);
            }
        } else if ("fb".equals(slots[slot][0])) {
            // A slot that was never requested gets a new ad and listener, and a used or failed
            // slot reloads its existing ad. Waiting or ok slots are left as they are.
            if (slots[slot][2] == null) {
                requestAd(slot);
            } else {
                if ("used".equals(slots[slot][2]) || "nofill".equals(slots[slot][2])) {
                    this.ads[slot].loadAd();
                }
            }
        }
    }

    /**
     * Returns true as soon as any of the six slots reports ok.
     */
    public boolean hasLoadedAd() {
        for (int i = 0; i < 6; i++) {
            if ("ok".equals(slots[i][2])) return true;
        }
        return false;
    }

    /**
     * Takes only the first branch that matches, in this order. Slots 0 and 3 are tried together
     * while both are unrequested. Slot 1 is tried once slot 0 is nofill or used, and slot 2 once
     * both 0 and 1 are. Last, slots 4 and 5 are tried when nothing in 0 to 2 is waiting and no
     * slot has loaded.
     */
    public void loadNextAd() {
        if (slots[0][2] == null && slots[3][2] == null) {
            refreshSlot(0);
            refreshSlot(3);
        }
        else if (("nofill".equals(slots[0][2]) || "used".equals(slots[0][2])) && slots[1][2] == null) {
            refreshSlot(1);
        }
        else if (("nofill".equals(slots[0][2]) || "used".equals(slots[0][2])) && ("nofill".equals(slots[1][2]) || "used".equals(slots[1][2])) && slots[2][2] == null) {
            refreshSlot(2);
        }
        else if (!"waiting".equals(slots[0][2]) && !"waiting".equals(slots[1][2]) && !"waiting".equals(slots[2][2]) && !hasLoadedAd()) {
            // Skips a slot that is already loaded or in flight, so a pending request is not
            // restarted.
            if (!"ok".equals(slots[4][2]) && !"waiting".equals(slots[4][2])) refreshSlot(4);
            if (!"ok".equals(slots[5][2]) && !"waiting".equals(slots[5][2])) refreshSlot(5);
        }
    }

    public void setLoadingVisible(boolean visible) {
        // Needs a RelativeLayout with id adLoadingContainer in the activity's window, and looks it
        // up on every call.
        RelativeLayout view = (RelativeLayout) activity.getWindow().getDecorView().getRootView().findViewById(R.id.adLoadingContainer);
        if (visible) {
            LayoutInflater vi = (LayoutInflater) FacebookSdk.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated fresh each time and swapped in after removeAllViews, so repeated calls do
            // not stack copies of the overlay.
            View v = vi.inflate(R.layout.ad_loading, null);
            view.removeAllViews();
            view.addView(v);
            view.bringToFront();
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

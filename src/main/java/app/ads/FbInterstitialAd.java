/*
 * Manages six interstitial ad slots described by the adConfig rows. In each row, column 0 names
 * the network, column 1 holds the placement id and column 2 the slot state: "", waiting, ok,
 * nofill or used. loadNextSlot starts slots in a fixed order, and loadSlot and refreshSlot create
 * or reload a slot's Facebook interstitial. Each slot's listener updates that state and logs click
 * and show events with the label. showAd displays a ready ad and runs the stored dismiss callback
 * after the user closes it.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.feature.Config;

public class FbInterstitialAd {
    private final Context context;
    private FirebaseAnalytics analytics;
    private String logTag = "interstitial";
    private String label = "";
    // The wrappers around the 6 possible interstitial ads
    private InterstitialAd[] ads = new InterstitialAd[6];
    // Config data about the 6 possible interstitial ads
    private String[][] adConfig;
    // run when the shown ad is dismissed
    private Runnable dismissCallback;

    public FbInterstitialAd(Context context, String[][] adConfig) {
        this.context = context.getApplicationContext();
        this.adConfig = adConfig;
        analytics = FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext());
    }

    /**
     * Marks the slot waiting and builds a new InterstitialAd for the placement id in column 1; the
     * listener captures slotNum, so each callback updates only this slot's row.
     */
    private void loadSlot(final int slotNum) {
        adConfig[slotNum][2] = "waiting";
        Log.d(logTag, "Interstitial " + label + " " + slotNum + ": waiting");
        ads[slotNum] = new InterstitialAd(FacebookSdk.getApplicationContext(), adConfig[slotNum][1]);
        ads[slotNum].setAdListener(new AbstractAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                Bundle params = new Bundle();
                params.putString("AD_Type", "interstitial");
                params.putString("provider", "fbInterstitial");
                params.putString("label", label);
                analytics.logEvent("Ad_Clicks", params);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adConfig[slotNum][2] = "ok";
                Log.d(logTag, "Interstitial " + label + " " + slotNum + ": ok");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adConfig[slotNum][2] = "nofill";
                // Only a failure on slot 3 moves the cascade on; failures on other slots wait for
                // a later loadNextSlot call.
                if (slotNum == 3) {
                    loadNextSlot();
                }
                Log.d(logTag, "Interstitial " + label + " " + slotNum + ": nofill");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The slot is used by now, so refreshSlot reloads it before the caller's callback
                // runs, letting a later showAd find it ready again.
                refreshSlot(slotNum);
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                adConfig[slotNum][2] = "used";
                Log.d(logTag, "Interstitial " + label + " " + slotNum + ": USED");
                Bundle params = new Bundle();
                params.putString("AD_Type", "interstitial");
                params.putString("provider", "fbInterstitial");
                params.putString("label", label);
                analytics.logEvent("Ad_Shows", params);
            }
        });
        ads[slotNum].loadAd();
    }

    /**
     * Only fb rows act: an untouched slot gets a new InterstitialAd, a used or nofill slot reloads
     * its existing one, and a waiting or ok slot is left alone.
     */
    private void refreshSlot(final int slotNum) {
        if ("admob".equals(adConfig[slotNum][0])) {
            if (adConfig[slotNum][2].equals("") || "used".equals(adConfig[slotNum][2])) {
                // AdMob slots are not loaded here
            } else if ("used".equals(adConfig[slotNum][2]) || "nofill".equals(adConfig[slotNum][2])) {
                // don't reload initialized ad
            } else {
                // ad is being loaded
            }
        } else if ("fb".equals(adConfig[slotNum][0])) {
            if (adConfig[slotNum][2].equals("")) {
                loadSlot(slotNum);
            } else if ("used".equals(adConfig[slotNum][2]) || "nofill".equals(adConfig[slotNum][2])) {
                // Reuses the InterstitialAd and listener from loadSlot; the state stays used or
                // nofill until onAdLoaded or onError changes it.
                ads[slotNum].loadAd();
            } else {
                // waiting for this InterstitialAd to finish loading
            }
        }
    }

    public boolean hasLoadedAd() {
        for (int i = 0; i < 6; i++) {
            if (adConfig[i][2] == "ok") {
                return true;
            }
        }
        return false;
    }

    public boolean hasLoadedFacebookAd() {
        for (int i = 0; i < 6; i++) {
            if ("ok".equals(adConfig[i][2]) && "fb".equals(adConfig[i][0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasLoadedFacebookAd, it also asks the SDK whether the ad is still loaded.
     */
    public boolean isFacebookAdReady() {
        for (int i = 0; i < 6; i++) {
            if ("ok".equals(adConfig[i][2])) {
                if ("fb".equals(adConfig[i][0])) {
                    if (ads[i].isAdLoaded()) {
                        return true;
                    }
                } else if ("admob".equals(adConfig[i][0])) {
                }
            }
        }
        return false;
    }

    /**
     * Takes at most one step per call. An untouched slot 0 starts slots 0 and 5; once slot 0 is
     * nofill or used, an untouched slot 1 starts; once slots 0 and 1 are both done, slot 2 starts.
     * A slot still waiting earlier in the chain stops the cascade, and slots 3 and 4 are not
     * started here.
     */
    public void loadNextSlot() {
        if (adConfig[0][2].equals("")) {
            refreshSlot(0);
            refreshSlot(5);
            return;
        } else if ((adConfig[0][2].equals("nofill") || adConfig[0][2].equals("used")) && adConfig[1][2].equals("")) {
            refreshSlot(1);
            return;
        } else if ((adConfig[0][2].equals("nofill") || adConfig[0][2].equals("used")) &&
            (adConfig[1][2].equals("nofill") || adConfig[1][2].equals("used")) &&
            adConfig[2][2].equals("")) {
            refreshSlot(2);
            return;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns true when ads are disabled, without running the callback. Otherwise the first slot
     * in state ok decides: a loaded fb ad is shown, and anything else, such as an admob row,
     * clears the callback and returns false.
     */
    public boolean showAd(Runnable dismissCallback) {
        if (!Config.ADS.isEnabled()) {
            Log.d(logTag, "showAd - ADS disabled");
            return true;
        }

        this.dismissCallback = dismissCallback;
        for (int i = 0; i < 6; i++) {
            if ("ok".equals(adConfig[i][2])) {
                if ("fb".equals(adConfig[i][0])) {
                    if (ads[i].isAdLoaded()) {
                        ads[i].show();
                        return true;
                    }
                } else if ("admob".equals(adConfig[i][0])) {
                }
                this.dismissCallback = null;
                return false;
            }
        }
        return false;  // No ready ads to show
    }
}

/*
 * Reports ad events and ad revenue to Firebase Analytics, the Facebook app-events logger and
 * Singular. The static logPaidImpression runs from a native ad's paid-event callback. It sends
 * Singular revenue first. Only when the value is positive does it go on to log Firebase events, in
 * micros and in currency units, and a Facebook purchase. The instance methods pair a Firebase
 * event with a Singular event for native and interstitial shows and clicks, while app-open and
 * rewarded events go only to Singular. The static priceTier adds tier-named copies of the Firebase
 * revenue events whenever it is non-null.
 */
package ads.nativead;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.math.BigDecimal;
import java.util.Currency;

public class AdAnalyticsHelper {

    private static final String TAG = "AdAnalyticsHelper";

    /**
     * Static, so it is shared by every caller in the process. The native loader sets it to
     * "highecpm" or "lowecpm" on its first load. While it is null, only the untiered Firebase
     * revenue events are sent.
     */
    public static String priceTier;

    /**
     * Obtained once in the constructor and used by every instance send method; the static path
     * fetches its own instance from the passed context instead.
     */
    private FirebaseAnalytics firebaseAnalytics;

    private final boolean enabled = false;


    public AdAnalyticsHelper(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Singular is called before the value check, so Singular also receives zero-valued impressions
     * that Firebase and Facebook never see.
     */
    public static void logPaidImpression(Context context, AdValue adValue, ResponseInfo responseInfo, String adUnitId) {
        Log.d(TAG, "onAdImpressionEvent");
        sendSingularAdRevenue(adValue, responseInfo, adUnitId);

        // Zero or negative micros end the method here, after the Singular report has already gone
        // out.
        if (!(adValue.getValueMicros() > 0)) {
            Log.d(TAG, "ad value invalid");
            return;
        }

        // Carries the raw micros, the currency code, the precision type written as its number in a
        // string, and the ad unit.
        Bundle bundle = new Bundle();
        bundle.putLong("valuemicros", adValue.getValueMicros());
        bundle.putString("currency", adValue.getCurrencyCode());
        bundle.putString("precision", String.valueOf(adValue.getPrecisionType()));
        bundle.putString("adunitid", adUnitId);
        // When there is no response info the "network" key is simply absent from the event.
        if (responseInfo != null) {
            bundle.putString("network", responseInfo.getMediationAdapterClassName());
        }
        FirebaseAnalytics.getInstance(context).logEvent("paid_ad_impression", bundle);

        // The same bundle is reused under a tiered name, e.g. priceTier "highecpm" logs
        // "paid_ad_impression_highecpm".
        if (priceTier != null) {
            FirebaseAnalytics.getInstance(context).logEvent("paid_ad_impression_" + priceTier, bundle);
        }


        // Converts micros to currency units, e.g. 1,500,000 micros gives 1.5.
        double revenue = adValue.getValueMicros() / 1000000d;
        Bundle adjustBundle = new Bundle();
        adjustBundle.putString("currency", adValue.getCurrencyCode());
        adjustBundle.putDouble("value", revenue);
        FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real", adjustBundle);
        if (priceTier != null) {
            // With priceTier "lowecpm" the event name is "troas_lowecpm_user_rev_impression_real".
            FirebaseAnalytics.getInstance(context).logEvent("troas_" + priceTier + "_user_rev_impression_real", adjustBundle);
        }


        // FaceBook
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Going through Double.toString gives BigDecimal("1.5") rather than the long binary
        // expansion of the double. An unknown currency code makes Currency.getInstance throw, and
        // nothing here catches it.
        logger.logPurchase(new BigDecimal(Double.toString(revenue)), Currency.getInstance(adValue.getCurrencyCode()));

        Bundle params = new Bundle();
        params.putString(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CURRENCY, adValue.getCurrencyCode());
        // Also logs a custom event that uses the revenue as its value to sum and tags it with the
        // currency.
        logger.logEvent("user_rev_impression", revenue, params);
    }

    /**
     * Builds one Singular ad-revenue record with "AdMob" as the platform, the revenue in currency
     * units and the ad unit. The adapter class name is added as the network only when response
     * info exists.
     */
    private static void sendSingularAdRevenue(AdValue adValue, ResponseInfo responseInfo, String adUnitId) {
        SingularAdData data = new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000d)
                .withAdUnitId(adUnitId);
        if (responseInfo != null) {
            data.withNetworkName(responseInfo.getMediationAdapterClassName());
        }
        Singular.adRevenue(data);
    }

    /**
     * Each Firebase send method wraps its work in try/catch, so a logging failure is only written
     * to the log and never reaches the ad callback that triggered it.
     */
    private void sendNativeClickEvent(int clicksCount, @Nullable String section) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("count", clicksCount);
            bundle.putString("screen", section);
            firebaseAnalytics.logEvent("click_admob_native", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFacebookEvent", e);
        }
    }

    private void sendCustomEvent(String eventName, String key, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFacebookEvent", e);
        }
    }

    private void sendInterstitialClickEvent() {
        try {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("click_admob_interstitial", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFacebookEventAdmobNativeShow", e);
        }
    }

    private void sendInterstitialShowEvent() {
        try {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("show_admob_interstitial", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFacebookEventAdmobNativeShow", e);
        }
    }

    private void sendNativeShowEvent(String section) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen", section);
            firebaseAnalytics.logEvent("show_admob_native", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFacebookEventAdmobNativeShow", e);
        }
    }

    /**
     * App-open and rewarded events are sent to Singular only, with no Firebase counterpart.
     */
    void logAppOpenClick() {
        Singular.event("AppOpen_Click");
    }

    void logAppOpenShow() {
        Singular.event("AppOpen_Show");
    }

    void logInterstitialClick() {
        sendInterstitialClickEvent();
        Singular.event("Interstitial_Click");
    }

    void logInterstitialShow() {
        sendInterstitialShowEvent();
        Singular.event("Interstitial_Show");
    }


    /**
     * Sends the Firebase click and the Singular click. Only when the persisted count is exactly 4
     * does it also send a level-achieved event with level "4", so counts of 3 or 5 send nothing
     * extra.
     */
    public void logNativeClick(int clicksCount, @Nullable String section) {
        sendNativeClickEvent(clicksCount, section);
        Singular.event("Native_Click");

        if (clicksCount == 4) {
            sendCustomEvent("fb_mobile_level_achieved", "fb_level", String.valueOf(4));
        }
    }

    public void logNativeShow(String section) {
        sendNativeShowEvent(section);
        Singular.event("Native_Show");
    }

    void logRewardedClick() {
        Singular.event("Rewarded_Click");
    }

    void logRewardedShow() {
        Singular.event("Rewarded_Show");
    }

    /**
     * The duration is already in whole seconds and the click total is the caller's sum of stored
     * counters.
     */
    public void logAdTimeSpent(String adName, long elapsedTimeSecs, int totalClicks) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("name", adName);
            bundle.putLong("duration", elapsedTimeSecs);
            bundle.putInt("clicks_total", totalClicks);
            firebaseAnalytics.logEvent("ad_time_spent", bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendElapsedTimeSinceAdClick", e);
        }
    }
}

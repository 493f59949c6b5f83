/*
 * Drives the ad-consent check at startup and publishes its progress as a GdprStatus stream.
 * startConsentFlow resets the per-run flags and asks the User Messaging Platform for fresh consent
 * information. It also starts a five-second fallback timer and looks up the user's region in
 * parallel. Whichever path settles first emits DONE and sets consentResolved. A REQUIRED status
 * instead loads the form and emits ASK_USER, after which the caller shows the form with
 * showConsentForm. consentResolved and consentInfoUpdated are shared by all these callbacks and
 * gate the timer and the region result; DONE can be emitted more than once in a run.
 */
package com.privolor.gdpr;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.privolor.data.GeoLocationResponse;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import app.wallpaper3.WallpaperApi;

public class ConsentManager {

    /**
     * BehaviorSubject replays the latest status to each new subscriber, so a caller that
     * subscribes after DONE still receives DONE; toSerialized serializes onNext calls that come
     * from different callbacks.
     */
    private final Subject<GDPRHelper.GdprStatus> statusSubject = BehaviorSubject.createDefault(GDPRHelper.GdprStatus.PENDING).toSerialized();

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private boolean consentResolved;
    private boolean consentInfoUpdated;

    private void requestConsent(Activity context) {
        // PENDING is emitted first, so when startConsentFlow sees canRequestAds it emits DONE
        // after this PENDING and subscribers end on DONE.
        statusSubject.onNext(GDPRHelper.GdprStatus.PENDING);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(context);
        consentInformation.requestConsentInfoUpdate(
                context,
                params,
                () -> ConsentManager.this.onConsentInfoUpdated(context),
                this::onConsentInfoError);

        // Fallback timer: five seconds after the request, onConsentTimeout runs on the main thread
        // and emits DONE unless a consent-info answer has arrived or the flow has already settled.
        Single.just(Boolean.TRUE)
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConsentTimeout, ConsentManager::logConsentTimeoutError);
    }
    /**
     * The lookup gives up after five seconds; any failure, including that timeout, is only logged,
     * which leaves the UMP callbacks and the timer to settle the flow.
     */
    private void fetchUserCountry(final Context context) {
        WallpaperApi.createService(
                        context,
                        GeoLocationApi.class,
                        "https://pro.ip-api.com/json/")
                .fetchGeoLocation("YOUR_IP_API_KEY")
                .timeout(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> onCountryResolved(context, r),
                        ConsentManager::logCountryError
                );
    }
    /**
     * The CCPA flag is stored for every non-null response and is true only for the region
     * "California". Only users outside the EU continent and outside California settle the flow
     * here; for the others the UMP path decides. Example: continentCode "NA" with regionName
     * "Texas" emits DONE if nothing has settled yet, while a null response changes nothing.
     */
    private void onCountryResolved(Context context, GeoLocationResponse response) throws Exception {
        if (response != null) {
            boolean isCcpa = "California".equals(response.regionName);
            GDPRHelper.setCcpaUser(context, isCcpa);
            Log.i("UmpHelper", "startup > getUserCountry > continentCode " + response.continentCode);
            if ("EU".equals(response.continentCode) || isCcpa) {
                Log.i("UmpHelper", "startup > getUserCountry > Consent Needed YES");
            } else {
                Log.i("UmpHelper", "startup > getUserCountry > Consent Needed NO");
                // ASK_USER does not set consentResolved, so this branch can still emit DONE after
                // the form has been offered.
                if (!consentResolved) {
                    consentResolved = true;
                    statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
                }
            }
        }
    }
    private static void logCountryError(Throwable throwable) throws Exception {
        Log.e("UmpHelper", "getUserCountry", throwable);
    }
    /**
     * Any dismissal counts as settled, whether or not a FormError is passed.
     */
    private void onFormDismissed(FormError formError) {
        consentResolved = true;
        statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
    }
    private void onFormLoaded(ConsentForm form) {
        Log.d("UmpHelper", "loadForm > form loaded!");

        // Consent form loaded successfully.
        consentForm = form;
        // The status is read again from consentInformation, so a form that loads when consent is
        // no longer REQUIRED settles the flow at once instead of asking the user.
        boolean needConsent = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;

        if (needConsent) {
            statusSubject.onNext(GDPRHelper.GdprStatus.ASK_USER);
        } else {
            consentResolved = true;
            statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
        }
    }
    private void onFormLoadError(FormError formError) {
        Log.e("UmpHelper", "loadForm error code " + formError.getErrorCode() + " msg " + formError.getMessage());

        // Handle the error.
        consentResolved = true;
        statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
    }




    private static void resetConsentError(Activity context, FormError error) {
        if (error != null) {
            Toast.makeText(context, "There was an error resetting consent", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * consentInfoUpdated is set before anything else, so the pending timer stands down whatever
     * this method decides.
     */
    private void onConsentInfoUpdated(Activity context) {
        // The consent information state was updated.
        // You are now ready to check if a form is available.
        consentInfoUpdated = true;
        int status = consentInformation.getConsentStatus();

        Log.d("UmpHelper", "requestConsentInfoUpdate > status " + status);

        boolean needConsent = status == ConsentInformation.ConsentStatus.REQUIRED;

        if (needConsent) {
            Log.i("UmpHelper", "startup > Ads Consent > REQUIRED");
            GDPRHelper.setGdprUser(context, true);
            loadConsentForm(context);
        } else {
            // For OBTAINED the stored GDPR flag is left as it was. Any other non-required status
            // clears it.
            if (status != ConsentInformation.ConsentStatus.OBTAINED) {
                GDPRHelper.setGdprUser(context, false);
            }
            consentResolved = true;
            statusSubject.onNext(GDPRHelper.GdprStatus.DONE);

        }
    }

    private void onConsentInfoError(FormError error) {
        // Handle the error.
        Log.e("UmpHelper", "requestConsentInfo error code " + error.getErrorCode() + " msg " + error.getMessage());
        consentResolved = true;
        statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
    }

    /**
     * The Boolean emitted by the timer carries no information; only the two flags decide whether
     * DONE is emitted.
     */
    private void onConsentTimeout(Boolean aBoolean) throws Exception {
        if (consentInfoUpdated) {
            Log.i("UmpHelper", "startup > consent timeout cancelled. We have a response.");
            return;
        }
        if (consentResolved) {
            Log.i("UmpHelper", "startup > consent timeout cancelled. Consent already done.");
            return;
        }

        Log.i("UmpHelper", "startup > consent timeout triggered!!! Skipping consent.");
        consentResolved = true;
        statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
    }

    private static void logConsentTimeoutError(Throwable throwable) throws Exception {
        Log.e("UmpHelper", "consentTimeout", throwable);
    }


    /**
     * Static and independent of the flow state: it opens the UMP privacy options form and shows a
     * toast only if that form reports an error.
     */
    public static void showPrivacyOptions(Activity context) {
        UserMessagingPlatform.showPrivacyOptionsForm(
                context,
                error -> ConsentManager.resetConsentError(context, error));
    }
    /**
     * Needs a form stored by onFormLoaded, which normally happens after ASK_USER; without one it
     * only logs a warning.
     */
    public void showConsentForm(Activity context) {
        if (consentForm == null) {
            Log.w("UmpHelper", "displayForm > consent form is null!");
            return;
        }
        consentForm.show(context, error -> ConsentManager.this.onFormDismissed(error));
    }

    public Observable<GDPRHelper.GdprStatus> getStatus() {
        return statusSubject;
    }
    /**
     * The result arrives in onFormLoaded, which emits ASK_USER or DONE, or in onFormLoadError,
     * which emits DONE.
     */
    public void loadConsentForm(Activity context) {
        UserMessagingPlatform.loadConsentForm(
                context,
                consentForm -> ConsentManager.this.onFormLoaded(consentForm),
                ConsentManager.this::onFormLoadError);
    }
    /******************************************************************************************
     ++++ M A I N   M E T H O D ++++
     ******************************************************************************************/
    public void startConsentFlow(Activity context) {
        // Entry point. consentResolved and consentInfoUpdated are reset so the timeout and country
        // checks apply again to this run.
        Log.i("UmpHelper", "startup > Ads Consent > requestConsentInfo");
        consentResolved = false;
        consentInfoUpdated = false;
        // canRequestAds is read from the stored consent before the new request starts, so a user
        // who consented in an earlier session settles the flow at once while the refresh
        // continues.
        consentInformation = UserMessagingPlatform.getConsentInformation(context);

        boolean canRequestAds = consentInformation.canRequestAds();

        requestConsent(context);

        if (canRequestAds) {
            Log.i("UmpHelper", "startup > Ads Consent > completed (canRequestAds true)");
            consentResolved = true;
            statusSubject.onNext(GDPRHelper.GdprStatus.DONE);
        }

        // The region lookup always runs and may finish before the UMP callbacks; consentResolved
        // keeps it from emitting DONE a second time.
        fetchUserCountry(context);
    }
}

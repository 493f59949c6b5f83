/*
 * Loads one Facebook Audience Network native ad and exposes the result as LiveData. The
 * constructor creates the ad, attaches the listener and starts loading at once. Observers then get
 * a wrapper around the ad on success, or NativeAdWrapper.EMPTY on error.
 */
package ads.nativead;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeLoader extends MutableLiveData<NativeAdWrapper> {
    private NativeAd nativeAd;

    public FacebookNativeLoader(final Context context, String placementId) {
        nativeAd = new NativeAd(context, placementId);
        // adListener is already assigned here because field initializers run before the
        // constructor body.
        nativeAd.setAdListener(adListener);
        nativeAd.loadAd();
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e("FacebookNativeLoader", "loadFBNativeAd - onError " + adError.getErrorMessage() + " code " + adError.getErrorCode());
            // postValue hands the value over to the main thread, so SDK callbacks on any thread
            // can report it.
            postValue(NativeAdWrapper.EMPTY);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            postValue(NativeAdWrapper.fromFacebook(nativeAd));
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
}

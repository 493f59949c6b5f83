/*
 * Manages Facebook native and interstitial ads for one AdCallback. Native ads sit in a map from
 * FacebookBannerId to NativeAdHolder: registerNativeAd fills it and attaches a listener that
 * updates the holder state, loadNativeAd requests content, and renderNativeAd or bindNativeAdView
 * draw a loaded ad into a view and register its click targets. Interstitials sit in a second map:
 * loadInterstitial creates and loads them with an InterstitialListener, showInterstitialAd shows
 * one only when it is loaded, and a dismissal schedules a reload. Lifecycle events go to the
 * callback, and loaded ads are also pushed to BehaviorSubjects.
 */
package com.privolor.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;

import io.reactivex.subjects.BehaviorSubject;
import app.logging.CrashLogger;
import app.util.GlobalEventBus;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAds {

    /**
     * Null until the first registerNativeAd call, and getNativeAd, getHolder and findBannerId
     * return null until then; registering an id again replaces its holder.
     */
    private HashMap<FacebookBannerId, NativeAdHolder> bannerHolders;
    /**
     * One InterstitialAd per id, reused across loads until destroyInterstitials clears the map.
     */
    private HashMap<FacebookInterstitialId, InterstitialAd> interstitials = new HashMap<>();
    private long lastShownTime;
    private AdCallback callback;
    /**
     * A BehaviorSubject replays its latest value to new subscribers; this one gets each native ad
     * as it loads, and interstitialAdSubject gets each loaded interstitial.
     */
    private BehaviorSubject<Ad> nativeAdSubject;
    private BehaviorSubject<Ad> interstitialAdSubject;

    public FacebookAds(String placementName, AdCallback callback) {
        this.callback = callback;
        nativeAdSubject = BehaviorSubject.create();
        interstitialAdSubject = BehaviorSubject.create();

    }

    private static String placement = "";

    /**
     * These package-level accessors let InterstitialListener reach private fields of the instance
     * it reports to.
     */
    static AdCallback getCallback(FacebookAds ads) {
        return ads.callback;
    }

    static BehaviorSubject<Ad> getInterstitialAdSubject(FacebookAds ads) {
        return ads.interstitialAdSubject;
    }

    static BehaviorSubject<Ad> getNativeAdSubject(FacebookAds ads) {
        return ads.nativeAdSubject;
    }

    /**
     * Called by DismissRunnable to load the next interstitial after one is dismissed.
     */
    static void retryInterstitial(FacebookAds ads, FacebookInterstitialId id, Activity activity) {
        ads.loadInterstitial(id, activity);
    }

    /**
     * Loads the cover image with Glide when the view has an image slot and the ad has a cover. It
     * then registers the image and call-to-action views as click targets and reports the show to
     * AdManager, not to an instance callback.
     */
    public static void bindNativeAdView(View view, NativeAd facebookNativeAd, String placement) {
        Context context = view.getContext();

        ImageView nativeAdImage = view.findViewById(R.id.facebookAdImage);
        View cta = view.findViewById(R.id.native_ad_call_to_action);
        if (nativeAdImage != null && facebookNativeAd.getAdCoverImage() != null) {
            NativeAd.Image adImage = facebookNativeAd.getAdCoverImage();
            Glide.with(context).load(adImage.getUrl()).into(nativeAdImage);
        }
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdImage);
        clickableViews.add(cta);
        facebookNativeAd.registerViewForInteraction(view, clickableViews);
        AdManager.getInstance().onAdShown(AdCallback.AdType.nativeAd,"fbNative",placement);

    }

    /**
     * Null before any registration or for an unregistered id; a returned ad may still be loading,
     * which the holder state from getHolder tells.
     */
    public NativeAd getNativeAd(FacebookBannerId id) {
        if (bannerHolders == null) return null;
        NativeAdHolder nativeAdHolder = bannerHolders.get(id);
        return nativeAdHolder == null ? null : nativeAdHolder.nativeAd;
    }

    /**
     * Matches by reference, whereas findBannerId compares with equals.
     */
    public NativeAdHolder findHolder(NativeAd ad) {
        for (NativeAdHolder nativeAdHolder : bannerHolders.values()) {
            if (nativeAdHolder.nativeAd == ad) {
                return nativeAdHolder;
            }
        }
        return null;
    }

    public NativeAdHolder getHolder(FacebookBannerId id) {
        if (bannerHolders == null) return null;
        return bannerHolders.get(id);
    }

    /**
     * Does nothing for an ad held in no slot; otherwise reloads that slot, which swaps an already
     * loaded ad for a new instance.
     */
    public void refreshNativeAd(NativeAd ad, Context context) {
        FacebookBannerId bannerId = findBannerId(ad);
        if (bannerId != null)
            loadNativeAd(bannerId, context);
    }

    /**
     * Linear scan over every holder; an ad not held by any of them yields null.
     */
    public FacebookBannerId findBannerId(NativeAd ad) {
        if (bannerHolders == null) return null;
        for (Map.Entry<FacebookBannerId, NativeAdHolder> entry : bannerHolders.entrySet()) {
            if (entry.getValue().nativeAd.equals(ad)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Creates a holder and listener for each listed id without requesting content; each call
     * replaces existing holders along with their ads.
     */
    public void registerAllNativeAds(Context context) {
        registerNativeAd(context, FacebookBannerId.Wave_New_Native);
        registerNativeAd(context, FacebookBannerId.Wave_New_Native_2);
        registerNativeAd(context, FacebookBannerId.Wave_Top_Native);
        registerNativeAd(context, FacebookBannerId.Wave_Categories);
        registerNativeAd(context, FacebookBannerId.Wave_Detail_FullScreen_Native);
        registerNativeAd(context, FacebookBannerId.KEYBOARD_THEME);
        registerNativeAd(context, FacebookBannerId.KEYBOARD_SETTINGS);
        if (Config.ADS_FACEBOOK_LOCAL_BANNER.isEnabled())
            registerNativeAd(context, FacebookBannerId.LOCAL);
        if (Config.ADS_FACEBOOK_MEDIA_VIEW_TEST.isEnabled())
            registerNativeAd(context, FacebookBannerId.LOCAL);
    }


    /**
     * Loads only ids whose enabled flag is set; each listener keeps this activity so the reload
     * after a dismissal can use its handler.
     */
    public void loadAllInterstitials(Activity context) {
        for (FacebookInterstitialId placement : FacebookInterstitialId.values()) {
            if (placement.isEnabled())
                loadInterstitial(placement, context);
        }
    }

    /**
     * Reports the request to the callback before trying to show, so a request is reported even
     * when no ad is ready; the result tells whether show was called.
     */
    public boolean showInterstitialAd(FacebookInterstitialId id, String placement) {
        // placement is static, so a non-null value here is shared by every instance, while null
        // keeps the previous value.
        if (placement != null) this.placement = placement;
        if (callback != null)
            callback.onAdRequested(AdCallback.AdType.interstitialAd,"fb",id.name());

        return showInterstitial(id);
    }

    /**
     * Works in two stages: a loaded ad is first swapped for a fresh unloaded one, then any
     * unloaded ad gets a load request and its holder moves to loading. With a null context the
     * swap is skipped, so a loaded ad is kept and nothing is requested.
     */
    private void loadNativeAd(FacebookBannerId bannerId, Context context) {
        NativeAdHolder nativeAdHolder = bannerHolders.get(bannerId);
        if (nativeAdHolder == null) {
            Log.e("FacebookAds", "there is not native ad holder for this id");
            return;
        }

        // A loaded ad is replaced by a fresh one so a new ad gets requested
        if (context != null && nativeAdHolder.nativeAd.isAdLoaded()) {

            registerNativeAd(context, bannerId);
            // Read again because registerNativeAd put a new holder in the map, while the old local
            // still points at the loaded ad.
            nativeAdHolder = bannerHolders.get(bannerId);

        }
        if (!nativeAdHolder.nativeAd.isAdLoaded()) {

            try {
                // Asks the SDK to cache the ad's image media as part of the load.
                EnumSet<NativeAd.MediaCacheFlag> flags = EnumSet.of(NativeAd.MediaCacheFlag.IMAGE);
                nativeAdHolder.nativeAd.loadAd(flags);
                // If loadAd throws, the state change and the load-start report are skipped and the
                // error is only logged.
                nativeAdHolder.state = NativeAdHolder.State.loading;

                if (callback != null)
                    callback.onAdLoadStarted(AdCallback.AdType.nativeAd, "fbNative",nativeAdHolder.placementName);

            } catch (Exception e) {
                Log.e("FacebookAds", "loadFacebookBannerAd", e);
            }

        }
    }

    /**
     * Reuses the stored ad for the id or creates one bound to this activity, and writes the entry
     * back either way. A fresh listener is set on every call, so the latest activity is the one
     * used for the reload after a dismissal. Only an ad that is not yet loaded gets loadAd and an
     * onAdLoadStarted report.
     */
    private void loadInterstitial(FacebookInterstitialId placement, Activity context) {
        Log.d("FacebookAds", "loadInterstitialAd " + placement);
        InterstitialAd interstitialAd = interstitials.get(placement);
        if (interstitialAd == null) {
            Log.d("FacebookAds", "loadInterstitialAd creating " + placement);
            interstitialAd = new InterstitialAd(context, placement.placementId);

        }

        interstitials.put(placement, interstitialAd);

        interstitialAd.setAdListener(new InterstitialListener(this, placement, context));
        if (!interstitialAd.isAdLoaded()) {
            Log.d("FacebookAds", "loadInterstitialAd not loaded, loading " + placement);

            interstitialAd.loadAd();

            if (callback != null)
                callback.onAdLoadStarted(AdCallback.AdType.interstitialAd, "fb",placement.name());
        }
        Log.d("FacebookAds", "loadInterstitialAd already loaded " + placement);
    }

    /**
     * Builds a new NativeAd and holder and replaces any entry for the id. The listener captures
     * this holder, so its state updates keep going to it even after a later registration replaces
     * it in the map.
     */
    private void registerNativeAd(Context context, FacebookBannerId bannerId) {
        if (bannerHolders == null) bannerHolders = new HashMap<>();

        NativeAd nativeAd = new NativeAd(context, bannerId.placementId);
        NativeAdHolder nativeAdHolder = new NativeAdHolder(nativeAd,bannerId.name());

        bannerHolders.put(bannerId, nativeAdHolder);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (callback != null)
                    callback.onAdError(AdCallback.AdType.nativeAd, "fbNative",adError != null ? adError.getErrorCode() : -1,bannerId.name());
                nativeAdHolder.state = NativeAdHolder.State.error;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Subject subscribers receive the ad before the callback and the bus event.
                if (nativeAdSubject != null)
                    nativeAdSubject.onNext(nativeAd);

                if (callback != null)
                    callback.onAdLoaded(AdCallback.AdType.nativeAd, "fbNative",bannerId.name());

                nativeAdHolder.state = NativeAdHolder.State.loaded;

                // Bus subscribers get the NativeAd instance itself, which refreshNativeAd and
                // findBannerId accept to find its slot again.
                GlobalEventBus.getBus().post(new BannerAdEvent(nativeAd, BannerAdEvent.Type.Loaded));

            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback != null)
                    callback.onAdClicked(AdCallback.AdType.nativeAd,"fbNative",bannerId.name(),0,false);

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FacebookAds", "onLoggingImpression " + ad);
            }
        });
    }

    /**
     * Shows only when an ad object exists for the id and is loaded. lastShownTime is
     * recorded after show is called.
     */
    private boolean showInterstitial(FacebookInterstitialId placement) {
        // Every check returns false without starting a load; loads start only from
        // loadAllInterstitials or the reload after a dismissal.
        if (interstitials == null || interstitials.size() == 0) return false;
        if (!interstitials.containsKey(placement) || interstitials.get(placement) == null)
            return false;
        if (!interstitials.get(placement).isAdLoaded()) return false;

        interstitials.get(placement).show();

        lastShownTime = System.currentTimeMillis();

        return true;
    }

    /**
     * Destroys the ads and removes them from the map, so a later load creates new ones.
     */
    public void destroyInterstitials() {
        if (interstitials == null) return;
        for (InterstitialAd entry : interstitials.values()) {
            if (entry != null)
                entry.destroy();
        }
        // From here on, isInterstitialLoaded and showInterstitialAd return false until
        // loadAllInterstitials runs again.
        interstitials.clear();

    }

    /**
     * False when the map is empty, the id is absent or mapped to null, or the ad has not finished
     * loading.
     */
    public boolean isInterstitialLoaded(FacebookInterstitialId placement) {
        if (interstitials != null && interstitials.size() != 0) {

            if (!interstitials.containsKey(placement)) return false;
            if (interstitials.get(placement) == null) return false;
            return interstitials.get(placement).isAdLoaded();
        }

        return false;
    }

    /**
     * Loads the cover image with Picasso, tagged with the view's context, then registers the image
     * and call-to-action views as click targets. It reports the show with the slot name, or with
     * null when the ad is held in no slot.
     */
    public void renderNativeAd(View facebookWrapper, NativeAd nativeAd, Resize resize) {
        Context context = facebookWrapper.getContext();
        ImageView nativeAdImage = facebookWrapper.findViewById(R.id.facebookAdImage);
        View cta = facebookWrapper.findViewById(R.id.native_ad_call_to_action);
        if (nativeAdImage != null && nativeAd.getAdCoverImage() != null) {

            NativeAd.Image adImage = nativeAd.getAdCoverImage();

            RequestCreator r = Picasso
                    .get()
                    .load(adImage.getUrl())
                    .tag(context);

            // Only a size with both sides positive gets a fixed resize with center crop:
            // ListItemNew decodes to 480 by 350, while the 0 by 0 entries leave sizing to the
            // view, set here to center crop with adjusted bounds.
            if (Resize.getWidth(resize) > 0 && Resize.getHeight(resize) > 0) {
                r = r.resize(Resize.getWidth(resize), Resize.getHeight(resize))
                        .centerCrop();
            } else {
                nativeAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                nativeAdImage.setAdjustViewBounds(true);

            }
            r.into(nativeAdImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // Only leaves a breadcrumb; the ad is still registered for clicks below.
                    CrashLogger.logBreadcrumb("FacebookAds", "onError loading " + adImage.getUrl());
                }
            });
        }
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdImage);
        clickableViews.add(cta);
        nativeAd.registerViewForInteraction(facebookWrapper, clickableViews);

        Log.d("FacebookAds", "showNativeAd " + Resize.getWidth(resize) + " " + Resize.getHeight(resize));
        FacebookBannerId bannerId = findBannerId(nativeAd);
        if (callback != null) callback.onAdShown(AdCallback.AdType.nativeAd, "fbNative",bannerId != null ? bannerId.name() : null);
    }

    /**
     * Pairs a layout resource with the pixel size renderNativeAd scales the cover image to, where
     * 0 means no fixed size.
     */
    public enum Resize {
        ListItemNew(R.layout.facebookadtop, 480, 350), ListItemTop(R.layout.facebookadtop, 0, 0), ListItemLocal(R.layout.facebookadlocal, 0, 0);

        private final int layoutRes;
        private int width, height;

        Resize(int layoutRes, int width, int height) {
            this.width = width;
            this.height = height;
            this.layoutRes = layoutRes;
        }

        static int getHeight(Resize resize) {
            return resize.height;
        }

        static int getWidth(Resize resize) {
            return resize.width;
        }
    }

    /**
     * Ties a native ad to its slot name and load state; a load request moves the state from init
     * to loading, and the listener then sets loaded or error.
     */
    public static class NativeAdHolder {
        public NativeAd nativeAd;
        public String placementName;
        public State state = State.init;

        public NativeAdHolder(NativeAd nativeAd, String placementName) {
            this.nativeAd = nativeAd;
            this.placementName = placementName;
        }

        public enum State {init, loading, loaded, error}
    }


}

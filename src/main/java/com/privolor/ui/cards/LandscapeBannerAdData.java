/*
 * Supplies a banner-ad list item whose view helper fills a container either with a Facebook native
 * ad or with an Admob native ad. On each bind, BannerViewHelper asks AdProvider for a weighted
 * random provider. It then tries three sources in order, each behind its config flag: the loaded
 * Facebook ad, a cached Admob ad for this item's id, and the Admob express layout. The Facebook
 * branch builds its view through an AdLayoutFactory before passing it to the Facebook renderer.
 * The Admob branches go through AdmobSetup subclasses, which inflate a layout into the container.
 * The card is revealed either directly or through an onLoaded callback. AdProvider's chance and
 * loadCount are mutable fields on enum constants, so their values are shared by every item in the
 * process.
 */
package com.privolor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.ad.AdCallback;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeAds;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.FacebookAds;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.ui.adapter.GenericAdapter;

import app.util.CooldownPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Banner ad list item. On each bind it picks the provider whose view is rendered.
 */
public class LandscapeBannerAdData implements GenericAdapter.AdapterItem {

    /**
     * The Facebook ad tried first on bind; it is also used to look up the placement name for the
     * express branch.
     */
    NativeAd nativeAd;
    /**
     * Key used to check and fetch a cached Admob ad; its adUnitId is passed to the Admob setup.
     */
    private AdmobNativeId admobId;
    private final AdLayoutFactory layoutFactory;
    private final AdmobSetup admobAppInstallAdSetup;
    private final AdmobExpressSetup admobNativeAdExpressSetup;

    public LandscapeBannerAdData(NativeAd nativeAd, AdmobNativeId admobId) {
        this.nativeAd = nativeAd;
        this.admobId = admobId;
        // Always the top-style Facebook layout for items built by this constructor.
        layoutFactory = AdLayoutFactory.createDefault();
        admobAppInstallAdSetup = new AdmobAppInstallSetup();
        admobNativeAdExpressSetup = new AdmobExpressSetup();
    }

    @Override
    public GenericAdapter.GenericViewHelper getHelper() {
        // Returns a fresh helper per call. As an inner class, it uses this item's layoutFactory,
        // admobId and setups, but takes the Facebook ad from the data it binds.
        return new BannerViewHelper();
    }

    /**
     * Turns a Facebook native ad into a view placed inside the given container and returns that
     * view.
     */
    public abstract static class AdLayoutFactory {
        public static AdLayoutFactory createDefault() {
            return new FacebookTopLayoutFactory();
        }

        public abstract View buildView(NativeAd nativeAd, FrameLayout container);
    }

    public static class FacebookTopLayoutFactory extends AdLayoutFactory {
        @Override
        public View buildView(NativeAd ad, FrameLayout container) {
            final Context context = container.getContext();
            // Inflated without attaching, so the layout's params apply once it is added below.
            LinearLayout fbAdView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.facebookadtop, container, false);
            // Clearing first means a rebind replaces earlier content instead of stacking views.
            container.removeAllViews();
            container.addView(fbAdView);

            TextView nativeAdTitle = (TextView) fbAdView.findViewById(R.id.native_ad_title);
            ImageView facebookAdImage = (ImageView) fbAdView.findViewById(R.id.facebookAdImage);
            TextView nativeAdSocialContext = (TextView)fbAdView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdCallToAction = (TextView)fbAdView.findViewById(R.id.native_ad_call_to_action);
            ImageView nativeAdIcon = (ImageView)fbAdView.findViewById(R.id.native_ad_icon);

            // The AdChoices view takes the icon's place in the params container.
            View adChoicesView = new AdChoicesView(context, ad, true);
            adChoicesView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
            ViewGroup nativeAdParams = (FrameLayout) fbAdView.findViewById(R.id.nativeAdParams);
            // Keeps the AdChoices view at the icon's former position. If the icon is not a child,
            // the index is -1, and addView then appends at the end.
            int adChoiceIndex = nativeAdParams.indexOfChild(nativeAdIcon);
            nativeAdParams.removeView(nativeAdIcon);
            nativeAdParams.addView(adChoicesView,adChoiceIndex);

            nativeAdCallToAction.setText(ad.getAdCallToAction());
            nativeAdSocialContext.setVisibility(View.VISIBLE);
            // The title view is hidden; the visible text goes into the social-context view
            // instead.
            nativeAdTitle.setVisibility(View.GONE);
            nativeAdCallToAction.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookad_button_top));

            // Text fallback: title, then body, then social context. For example, an empty title
            // with body "Fast app" shows "Fast app".
            String title = ad.getAdTitle();
            if (title == null || title.isEmpty()) {
                title = ad.getAdBody();
            }
            if (title == null || title.isEmpty()) {
                title = ad.getAdSocialContext();
            }
            nativeAdSocialContext.setText(title);
            Log.d("LandscapeBannerAdData", "adTitle " + ad.getAdTitle() +
                    " social " + ad.getAdSocialContext() + " body " + ad.getAdBody());
            nativeAdTitle.setText(ad.getAdTitle());
            NativeAd.Image coverImage = ad.getAdCoverImage();

            nativeAdCallToAction.setTextColor(Color.parseColor("#ffffff"));
            nativeAdCallToAction.setGravity(Gravity.CENTER);
            nativeAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Converts 42 dp to pixels for the current density. For example, density 2.0 gives 84
            // px, truncated by the int cast.
            int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                    context.getResources().getDisplayMetrics());
            nativeAdCallToAction.setMinHeight(minHeight);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Registers the whole ad view, with only the title and the call-to-action as click
            // targets. The title is registered even though it is hidden.
            ad.registerViewForInteraction(fbAdView, clickableViews);
            return fbAdView;
        }

    }

    public static class FacebookMediaLayoutFactory extends AdLayoutFactory {
        final int layoutRes;

        public FacebookMediaLayoutFactory(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View buildView(NativeAd ad, FrameLayout container) {
            // The layout root must be a RelativeLayout, or the cast throws.
            View fbAdView = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
            // Unlike the top factory, this does not clear the container, so any existing children
            // stay.
            container.addView(fbAdView);

            ImageView nativeAdIcon = (ImageView) fbAdView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) fbAdView.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = (TextView) fbAdView.findViewById(R.id.native_ad_body);
            com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) fbAdView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView)
                    fbAdView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdCallToAction = (TextView) fbAdView.findViewById(R.id.native_ad_call_to_action);

            // Setting the Text.
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            nativeAdTitle.setText(ad.getAdTitle());
            nativeAdBody.setText(ad.getAdBody());

            // Downloading and setting the ad icon.
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);

            // The media view takes the whole ad and loads its own content from it.
            nativeAdMedia.setNativeAd(ad);
            AdChoicesView adChoicesView = new AdChoicesView(container.getContext(), ad, true);
            ((ViewGroup) fbAdView.findViewById(R.id.ad_choices_container)).addView(adChoicesView);

            // Register the Title, the Call To Action and the media so clicks on them are tracked.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            ad.registerViewForInteraction(fbAdView, clickableViews);
            return fbAdView;
        }
    }

    /**
     * A compact layout with icon, truncated title and call-to-action button.
     */
    public static class FacebookCompactLayoutFactory extends AdLayoutFactory {
        final int layoutRes;

        public FacebookCompactLayoutFactory(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View buildView(NativeAd ad, FrameLayout container) {
            View fbAdView = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
            container.addView(fbAdView);

            ImageView nativeAdIcon = (ImageView) fbAdView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) fbAdView.findViewById(R.id.native_ad_title);
            Button nativeAdCallToAction = (Button) fbAdView.findViewById(R.id.native_ad_call_to_action);

            // Setting the Text.
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            String title = ad.getAdTitle();
            // Titles longer than 25 characters are cut to 25 and get "..." appended. A
            // 30-character title becomes 28 characters, while one of exactly 25 is unchanged. The
            // title must be non-null, since length() is called on it.
            title = title.length() > 25 ? title.substring(0, Math.min(title.length(), 25)) + "..." : title;
            nativeAdTitle.setText(title);

            // Downloading and setting the ad icon.
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);

            AdChoicesView adChoicesView = new AdChoicesView(container.getContext(), ad, true);
            ((ViewGroup) fbAdView.findViewById(R.id.ad_choices_container)).addView(adChoicesView);

            // Register the Title, the Call To Action and the icon so clicks on them are tracked.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // The icon is clickable here, in place of the media view.
            clickableViews.add(nativeAdIcon);
            ad.registerViewForInteraction(fbAdView, clickableViews);
            return fbAdView;
        }
    }

    /**
     * Same binding as the top factory, but with a RelativeLayout root and a Button call-to-action.
     * The layout can also be chosen by the caller.
     */
    public static class FacebookSmallLayoutFactory extends AdLayoutFactory {
        final int layoutRes;

        public FacebookSmallLayoutFactory() {
            // Default layout when no resource is given.
            this.layoutRes = R.layout.facebookadsmall;
        }

        public FacebookSmallLayoutFactory(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View buildView(NativeAd ad, FrameLayout container) {
            Log.d("LandscapeBannerAdData", "setupAdView " + ad);
            final Context context = container.getContext();
            RelativeLayout fbAdView = (RelativeLayout) LayoutInflater.from(context).inflate(layoutRes, container, false);
            container.removeAllViews();
            container.addView(fbAdView);

            TextView nativeAdTitle = (TextView) fbAdView.findViewById(R.id.native_ad_title);
            ImageView facebookAdImage = (ImageView) fbAdView.findViewById(R.id.facebookAdImage);
            TextView nativeAdSocialContext = (TextView)fbAdView.findViewById(R.id.native_ad_social_context);
            Button nativeAdCallToAction = (Button)fbAdView.findViewById(R.id.native_ad_call_to_action);
            ImageView nativeAdIcon = (ImageView)fbAdView.findViewById(R.id.native_ad_icon);

            // The AdChoices view takes the icon's place in the params container.
            View adChoicesView = new AdChoicesView(context, ad, true);
            adChoicesView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
            ViewGroup nativeAdParams = (FrameLayout) fbAdView.findViewById(R.id.nativeAdParams);
            int adChoiceIndex = nativeAdParams.indexOfChild(nativeAdIcon);
            nativeAdParams.removeView(nativeAdIcon);
            nativeAdParams.addView(adChoicesView,adChoiceIndex);

            nativeAdCallToAction.setText(ad.getAdCallToAction());
            nativeAdSocialContext.setVisibility(View.VISIBLE);
            nativeAdTitle.setVisibility(View.GONE);
            nativeAdCallToAction.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookad_button_top));

            String title = ad.getAdTitle();
            if (title == null || title.isEmpty()) {
                title = ad.getAdBody();
            }
            if (title == null || title.isEmpty()) {
                title = ad.getAdSocialContext();
            }
            nativeAdSocialContext.setText(title);
            Log.d("LandscapeBannerAdData", "adTitle " + ad.getAdTitle() +
                    " social " + ad.getAdSocialContext() + " body " + ad.getAdBody());
            nativeAdTitle.setText(ad.getAdTitle());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            ad.registerViewForInteraction(fbAdView, clickableViews);
            return fbAdView;
        }
    }

    /**
     * Fills an already inflated view instead of inflating one; the view must contain imgIcon,
     * imgView, txtTitle and ad_choices_container.
     */
    public static class AdViewBinder {
        public View bindView(NativeAd ad, View adView) {
            ImageView imgIcon = (ImageView) adView.findViewById(R.id.imgIcon);
            ImageView imgView = (ImageView) adView.findViewById(R.id.imgView);
            TextView txtTitle = (TextView) adView.findViewById(R.id.txtTitle);
            View getFreeView = adView.findViewById(R.id.get_free);
            TextView txtMessage = (TextView) adView.findViewById(R.id.txtMessage);

            // The get_free view may be any View; its text is set only when it is a TextView, yet
            // it is always registered as clickable.
            if (getFreeView instanceof TextView)
                ((TextView) getFreeView).setText(ad.getAdCallToAction());

            // Setting the Text.
            txtTitle.setText(ad.getAdTitle());
            // The message view is optional in the layout.
            if (txtMessage != null)
                txtMessage.setText(ad.getAdBody());

            // Downloading and setting the images.
            NativeAd.Image adIcon = ad.getAdIcon();
            NativeAd.Image adCoverImage = ad.getAdCoverImage();
            NativeAd.downloadAndDisplayImage(adIcon, imgIcon);
            NativeAd.downloadAndDisplayImage(adCoverImage, imgView);

            // Adds a new AdChoices view on each call into the container already in the layout.
            AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), ad, true);
            ((ViewGroup) adView.findViewById(R.id.ad_choices_container)).addView(adChoicesView);

            // Register the Title, the Call To Action and the image so clicks on them are tracked.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(txtTitle);
            clickableViews.add(getFreeView);
            clickableViews.add(imgView);
            ad.registerViewForInteraction(adView, clickableViews);
            return adView;
        }
    }

    /**
     * Decides, per bind, whether a provider may be chosen for the given container and Facebook ad.
     */
    public interface AdProviderCondition {
        boolean isEnabled(ViewGroup viewGroup, NativeAd nativeAd);
    }

    /**
     * Each constant carries a chance weight and an enabled condition, both used by
     * getRandomProvider.
     */
    public enum AdProvider {
        /**
         * The enum's only constant, with weight 100. It is enabled only when the Facebook banner
         * flag is on and the ad is loaded, so it needs a non-null ad.
         */
        facebook_then_admob(100, new AdProviderCondition() {
            @Override
            public boolean isEnabled(ViewGroup viewGroup, NativeAd nativeAd) {
                return Config.ADS_FACEBOOK_BANNER.isEnabled() && nativeAd.isAdLoaded();
            }
        });

        /**
         * loadCount is compared against max_count in getRandomProvider, and chance is the
         * provider's weight. Both are public and mutable, and shared process-wide.
         */
        public int loadCount, chance;

        /**
         * The field initializer runs before the constructor body, so the constructor's condition
         * replaces this always-true default.
         */
        private AdProviderCondition enabledCheck = new AdProviderCondition() {
            @Override
            public boolean isEnabled(ViewGroup viewGroup, NativeAd nativeAd) {
                return true;
            }
        };

        AdProvider(int chance, AdProviderCondition enabledCheck) {
            this.chance = chance;
            this.enabledCheck = enabledCheck;
        }

        /**
         * Picks an enabled provider at random, weighted by its chance, among those whose
         * load count does not exceed max_count.
         */
        public static AdProvider getRandomProvider(int max_count, ViewGroup viewGroup,
                                                   NativeAd fbAd) {

            // First pass collects the eligible providers and totals their weights; the second pass
            // maps the drawn number to one of them.
            int sum = 0;
            int randomInteger;
            List<AdProvider> providers = new ArrayList();
            for (AdProvider provider : values()) {
                boolean enabled = provider.enabledCheck.isEnabled(viewGroup, fbAd);
                Log.d("LandscapeBannerAdData", "getRandomProvider() " + provider + " is enabled " + enabled
                        + " loadCount " + provider.loadCount + " max " + max_count);
                // A provider is eligible only with positive weight, a loadCount no greater than
                // max_count, and its condition true. With max_count 0, as bindView passes,
                // loadCount must be 0 or below.
                if (provider.loadCount <= max_count && provider.chance > 0 &&
                        enabled) {
                    providers.add(provider);
                    sum += provider.chance;
                }
            }
            // nextFloat is in [0, 1), so the draw lies in [0, sum) whenever sum is positive. For
            // example, sum 100 and 0.37 give 37.
            randomInteger = (int) (new Random().nextFloat() * sum);
            Log.d("LandscapeBannerAdData", "picking from " + providers.size() + " providers");
            // Each provider owns the range [sum, sum + chance) of the drawn number.
            sum = 0;
            for (AdProvider provider : providers) {
                // With one eligible provider of weight 100, any draw from 0 to 99 falls in [0,
                // 100), so that provider is returned.
                if ((((randomInteger >= sum) && (randomInteger < (provider.chance + sum)))) == true) {
                    Log.d("LandscapeBannerAdData", "getRandomProvider()  " + provider.name()
                            + "+ currentSum(" + sum + ") >= " +
                            " randomInteger(" + randomInteger + ") < sum+chance(" + (sum + provider.chance) + ") ");
                    return provider;
                }
                sum += provider.chance;
            }
            // Reached when nothing is eligible: sum is 0, the list is empty, and this constant is
            // returned anyway.
            return facebook_then_admob;

        }

    }


    /**
     * Builds and fills the banner card for a LandscapeBannerAdData item.
     */
    class BannerViewHelper implements GenericAdapter.GenericViewHelper {
        @Override
        public View createView(ViewGroup parent, GenericAdapter.AdapterItem data) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching; the adapter adds the view to the parent.
            return inflater.inflate(getLayoutRes(), parent, false);
        }

        public int getLayoutRes() {
            return R.layout.home_page_ad_container;
        }

        @Override
        public GenericAdapter.GenericViewHelper.ViewType getViewType() {
            return GenericAdapter.GenericViewHelper.ViewType.BannerAd;
        }

        @Override
        public float getWeight() {
            return 0;
        }

        @Override
        public void bindView(View view, GenericAdapter.AdapterItem data) {

            // The data must be a LandscapeBannerAdData, or the cast throws.
            LandscapeBannerAdData bannerData = (LandscapeBannerAdData) data;
            NativeAd fbAd = bannerData.nativeAd;
            FrameLayout container = (FrameLayout) view.findViewById(R.id.facebook_ad);
            final View cardView = view.findViewById(R.id.cardView);
            // Always yields facebook_then_admob, since it is the only constant and also the
            // fallback, so the Facebook checks below are repeated.
            AdProvider provider = AdProvider.getRandomProvider(0, container, fbAd);

            AdmobNativeAds ads = AdManager.getInstance().getNativeAds();

            switch (provider) {
                case facebook_then_admob:
                    // Facebook first, then Admob advanced, then Admob express.
                    if (Config.ADS_FACEBOOK_BANNER.isEnabled() && fbAd.isAdLoaded()) {
                        // The card is shown at once for Facebook; on the Admob paths it is shown
                        // only through the onLoaded callback.
                        cardView.setVisibility(View.VISIBLE);
                        AdManager.getInstance().getFacebookAds().renderNativeAd(
                                layoutFactory.buildView(fbAd, container), fbAd,
                                FacebookAds.Resize.ListItemTop
                        );
                        Log.d("LandscapeBannerAdData", "shown facebook");
                        break;
                    }
                    if (Config.ADS_ADMOB_BANNER_NATIVE.isEnabled() &&
                            ads.hasAd(admobId)) {
                        Log.d("LandscapeBannerAdData", "mapView - name " + admobId.name() + " id " + admobId.adUnitId);
                        com.google.android.gms.ads.nativead.NativeAd nativeAd = ads.getAd(admobId);
                        // The setup fills the container synchronously and then runs the callback
                        // that makes the card visible.
                        admobAppInstallAdSetup.setupAdView(nativeAd, container, new Runnable() {
                            @Override
                            public void run() {
                                Log.d("LandscapeBannerAdData", "runnable after ad setup: make visible ");
                                cardView.setVisibility(View.VISIBLE);
                            }
                        }, null, admobId.adUnitId);
                        Log.d("LandscapeBannerAdData", "shown admob advanced");
                        break;
                    }
                    // Last resort. If no branch runs, the card's visibility is left as it was.
                    if (Config.ADS_ADMOB_BANNER_NATIVE_EXPRESS.isEnabled()) {
                        // No Admob ad is passed; the placement name comes from the holder that
                        // Facebook ads keep for this item's ad.
                        admobNativeAdExpressSetup.setupAdView(null, container, new Runnable() {
                            @Override
                            public void run() {
                                cardView.setVisibility(View.VISIBLE);
                            }
                        }, null, AdManager.getInstance().
                                getFacebookAds().findHolder(fbAd).placementName);
                        Log.d("LandscapeBannerAdData", "shown admob express");
                    }
                    break;
                default:
                    break;
            }


        }
    }






    /**
     * Inflates an Admob native ad layout, using admob_app_install_small when no layout is given,
     * and maps the ad's assets onto it.
     */
    public static class AdmobAppInstallSetup extends AdmobSetup {
        /**
         * layoutRes 0 selects the default layout; styleRes is only stored.
         */
        int layoutRes, styleRes;

        public AdmobAppInstallSetup() {
        }

        public AdmobAppInstallSetup(int layoutRes, int styleRes) {
            this.layoutRes = layoutRes;
            this.styleRes = styleRes;
        }


        // Maps the layout's asset views onto the ad view and fills them from the ad.
        private void bindAdViews(com.google.android.gms.ads.nativead.NativeAd ad, NativeAdView unifiedNativeAdView) {
            // Every asset view is looked up by id, and each lookup may be null when the layout
            // lacks that view.
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.appinstall_headline));
            unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.appinstall_image));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.appinstall_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.appinstall_call_to_action));
            unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.appinstall_app_icon));
            unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.appinstall_price));
            unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.appinstall_stars));
            unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.appinstall_store));

            if (unifiedNativeAdView.getHeadlineView() != null) {
                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(ad.getHeadline());

            }
            if (unifiedNativeAdView.getBodyView() != null) {
                ((TextView) unifiedNativeAdView.getBodyView()).setText(ad.getBody());
            }
            ((TextView) unifiedNativeAdView.getCallToActionView())
                    .setText(ad.getCallToAction());
            // The icon is set only when both the view and the ad's icon exist.
            if (unifiedNativeAdView.getIconView() != null && ad.getIcon() != null) {
                ImageView imageView = (ImageView) unifiedNativeAdView.getIconView();
                imageView.setImageDrawable(ad.getIcon().getDrawable());
            }
            List<com.google.android.gms.ads.nativead.NativeAd.Image> images = ad.getImages();
            if (unifiedNativeAdView.getImageView() != null && images.size() > 0) {
                ((ImageView) unifiedNativeAdView.getImageView())
                        .setImageDrawable(images.get(0).getDrawable());
            }

            if (unifiedNativeAdView.getPriceView() != null) {
                if (ad.getPrice() == null) {
                    // Missing price, store or rating uses INVISIBLE rather than GONE, so the view
                    // still takes its space in the layout.
                    unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getPriceView()).setText(ad.getPrice());
                }
            }

            if (unifiedNativeAdView.getStoreView() != null) {
                if (ad.getStore() == null) {
                    unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getStoreView()).setText(ad.getStore());
                }
            }

            if (unifiedNativeAdView.getStarRatingView() != null) {
                if (ad.getStarRating() == null) {
                    unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) unifiedNativeAdView.getStarRatingView())
                            .setRating(ad.getStarRating().floatValue());
                    unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }

            // Comes after all asset views are registered, so the ad view is given its assets
            // before the ad itself.
            unifiedNativeAdView.setNativeAd(ad);
        }


        @Override
        public View setupAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                FrameLayout container, final Runnable onLoaded,
                                Runnable onFailed, String namedId) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            Log.d("LandscapeBannerAdData", "setupAdView");
            // Inflated with no parent, so the root's layout params are dropped and the container
            // applies defaults when adding it.
            View holder = inflater.inflate(layoutRes == 0 ? R.layout.admob_app_install_small : layoutRes, null);
            // The layout root must be a NativeAdView, or the cast throws.
            bindAdViews(nativeAd, (NativeAdView) holder);
            // Replaces whatever an earlier bind put in the container.
            container.removeAllViews();
            container.addView(holder);
            // Runs on the calling thread right after the view is added. The return value is null,
            // and the callers in this file ignore it.
            if (onLoaded != null)
                onLoaded.run();
            return null;
        }
    }

    /**
     * Inflates the express layout and adds it to the container, aligned right and vertically
     * centered at its wrapped size, then reports the ad as shown.
     */
    public static class AdmobExpressSetup extends AdmobSetup {
        @Override
        public View setupAdView(com.google.android.gms.ads.nativead.NativeAd ad,
                                FrameLayout container, Runnable onLoaded, Runnable onFailed, String namedId) {


            View view = LayoutInflater.from(container.getContext()).
                    inflate(expressLayoutRes, container, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // Added without clearing the container, so earlier children remain.
            container.addView(view, layoutParams);
            // The counter is bumped only when a CooldownPrefs has been assigned.
            if (expressLoader != null)
                expressLoader.increment();

            final NativeAdView adView = view.findViewById(R.id.adView);

            // Reports a native-ad impression labelled "admobExpress" under the given placement
            // name.
            AdManager.getInstance().onAdShown(AdCallback.AdType.nativeAd, "admobExpress", namedId);

            return null;
        }

        int expressLayoutRes = R.layout.admob_native_ad_express;
        CooldownPrefs expressLoader;

    }

    /**
     * Common entry point the banner helper uses to put an Admob ad into a container, with optional
     * load and failure callbacks.
     */
    public abstract static class AdmobSetup {
        public abstract View setupAdView(com.google.android.gms.ads.nativead.NativeAd ad,
                                FrameLayout container, Runnable onLoaded, Runnable onFailed, String namedId);
    }
}

/*
 * Loads one native ad through the Facebook Audience Network SDK. Once the ad arrives, it inflates
 * an ad layout into the native_ad_container view inside the given container view and fills in the
 * title, body, social context, call-to-action, icon and cover image. It then swaps in the
 * AdChoices view and registers the title and button for clicks. The placement key s1 to s4 picks
 * the ad unit and the layout, while the other constructor takes both directly. For s3, a load
 * error removes the ad row from the attached ThemeAdapter, so setAdapter must be called before
 * loadAd.
 */
package app.promo;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdHelper {
    /**
     * Read only by onError for the s3 placement, which uses it directly, so it must be set through
     * setAdapter before loading.
     */
    ThemeAdapter adapter;
    private LinearLayout adView;
    private Activity activity;
    private View containerView;
    private int layoutRes;
    private NativeAd nativeAd;
    private String placementId;
    private String tag = "NativeAd";
    LinearLayout adContainerLayout;

    /**
     * Only the keys s1 to s4 set nativeAd and layoutRes. Any other key leaves nativeAd null and
     * layoutRes 0, so loadAd must only be called on instances built with one of those four keys.
     */
    public NativeAdHelper(Activity activity, String placementId, View containerView) {
        this.placementId = placementId;
        this.activity = activity;
        this.containerView = containerView;
        // s1 and s2 use the banner layout, and s3 and s4 use the big layout; each case returns as
        // soon as both fields are set.
        switch (placementId) {
            case "s1":
                this.nativeAd = new NativeAd(this.activity, "YOUR_PLACEMENT_ID");
                this.layoutRes = R.layout.fb_nativead_banner;
                return;
            case "s2":
                this.nativeAd = new NativeAd(this.activity, "YOUR_PLACEMENT_ID");
                this.layoutRes = R.layout.fb_nativead_banner;
                return;
            case "s3":
                this.nativeAd = new NativeAd(this.activity, "YOUR_PLACEMENT_ID");
                this.layoutRes = R.layout.fb_nativead_big;
                return;
            case "s4":
                this.nativeAd = new NativeAd(this.activity, "YOUR_PLACEMENT_ID");
                this.layoutRes = R.layout.fb_nativead_big;
                return;
            default:
                return;
        }
    }

    /**
     * Leaves placementId null, so the s3/s4 AdChoices tint and the s3 error removal never apply to
     * ads built this way.
     */
    public NativeAdHelper(Activity activity, View containerView, String key, int layoutRes) {
        this.activity = activity;
        this.containerView = containerView;
        this.layoutRes = layoutRes;
        this.nativeAd = new NativeAd(activity, key);
    }

    public void setAdapter(ThemeAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The listener is set before the request starts, so no callback can arrive unhandled.
     * MediaCacheFlag.ALL asks the SDK to cache all of the ad's media while loading.
     */
    public void loadAd() {
        this.nativeAd.setAdListener(new AdListener() {
            public void onAdLoaded(Ad ad) {
                Log.d(NativeAdHelper.this.tag, "onAdLoaded: ");
                try {
                    if (NativeAdHelper.this.nativeAd != null) {
                        // Clears any views the ad was registered on before, so the registration at
                        // the end of this method is the only one.
                        NativeAdHelper.this.nativeAd.unregisterView();
                    }
                    // Add the Ad view into the ad container.
                    NativeAdHelper.this.adContainerLayout = (LinearLayout) NativeAdHelper.this.containerView.findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(NativeAdHelper.this.activity);
                    // Inflate the Ad view.
                    NativeAdHelper.this.adView = (LinearLayout) inflater.inflate(NativeAdHelper.this.layoutRes, NativeAdHelper.this.adContainerLayout, false);
                    // Emptying the container first means it holds only this ad view, even when the
                    // same container is reused for a new ad.
                    NativeAdHelper.this.adContainerLayout.removeAllViews();
                    NativeAdHelper.this.adContainerLayout.addView(NativeAdHelper.this.adView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) NativeAdHelper.this.adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) NativeAdHelper.this.adView.findViewById(R.id.native_ad_title);
                    ImageView nativeAdMedia = (ImageView) NativeAdHelper.this.adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) NativeAdHelper.this.adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) NativeAdHelper.this.adView.findViewById(R.id.native_ad_body);
                    // This is the call-to-action button, held as a TextView so it can be filled
                    // and registered like the title.
                    TextView sponsoredLabel = (Button) NativeAdHelper.this.adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(NativeAdHelper.this.nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(NativeAdHelper.this.nativeAd.getAdSocialContext());
                    nativeAdBody.setText(NativeAdHelper.this.nativeAd.getAdBody());
                    sponsoredLabel.setText(NativeAdHelper.this.nativeAd.getAdCallToAction());

                    // Download and display the ad icon and cover image.
                    NativeAd.Image adIcon = NativeAdHelper.this.nativeAd.getAdIcon();
                    NativeAd.Image adCoverImage = NativeAdHelper.this.nativeAd.getAdCoverImage();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMedia);

                    // Add the AdChoices icon
                    ImageView imgContainer = (ImageView) NativeAdHelper.this.adView.findViewById(R.id.ad_choices_container);

                    AdChoicesView adChoicesView = new AdChoicesView(NativeAdHelper.this.activity, NativeAdHelper.this.nativeAd, true);
                    // The big-layout placements get a translucent black background behind the
                    // AdChoices icon; #60000000 is ARGB with alpha 0x60, about 38 percent opacity.
                    if ("s3".equals(NativeAdHelper.this.placementId) || "s4".equals(NativeAdHelper.this.placementId)) {
                        adChoicesView.setBackgroundColor(Color.parseColor("#60000000"));
                    }
                    ViewGroup adChoicesViewContainer = (FrameLayout) NativeAdHelper.this.adView.findViewById(R.id.sponsored_bar);
                    // The AdChoices view takes the placeholder ImageView's index in the sponsored
                    // bar, so it appears exactly where the placeholder was among the bar's
                    // children.
                    int container = adChoicesViewContainer.indexOfChild(imgContainer);
                    adChoicesViewContainer.removeView(imgContainer);
                    adChoicesViewContainer.addView(adChoicesView, container);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(sponsoredLabel);

                    // Tracks the whole container for the ad, while only the title and the
                    // call-to-action button respond to clicks.
                    NativeAdHelper.this.nativeAd.registerViewForInteraction(NativeAdHelper.this.adContainerLayout, clickableViews);
                } catch (Exception e) {
                    // Any failure while building the view, such as a missing view id, is logged
                    // and reported to Crashlytics instead of crashing, and the container may be
                    // left partly filled.
                    Log.e(NativeAdHelper.this.tag, "onAdLoaded", e);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            public void onError(Ad ad, AdError adError) {
                Log.d(NativeAdHelper.this.tag, "onError: " + adError.getErrorMessage());

                // Removes the placeholder that MoreThemesFragment put at index 1 and refreshes the
                // whole list, so the following theme rows move up one place.
                if ("s3".equals(placementId)) {
                    adapter.themes.remove(1);
                    adapter.notifyDataSetChanged();
                }


            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });


        this.nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
}

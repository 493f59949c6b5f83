/*
 * Builds a view for a Facebook native ad from a layout resource. It unregisters the ad from
 * earlier views, inflates the layout and fills in the title, social context, body and
 * call-to-action texts that the layout contains, along with the icon and cover image. It then adds
 * the AdChoices icon and registers the ad with the call-to-action button as its only clickable
 * view. Any exception on the way is logged, sent to Crashlytics and replaced by a blank View, so
 * callers always get a view back.
 */
package ads.nativead;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdPresenter {

    /**
     * Used for inflation, for the AdChoices view and for the blank fallback view.
     */
    private Context context;

    public NativeAdPresenter(Context context) {
        this.context = context;
    }

    public View inflateAdView(NativeAd nativeAd, int adLayout) {
        View adView = null;
        try {
            if (nativeAd != null) {
                // Detaches the ad from any view it was registered with before, so it can be
                // registered with the new one below.
                nativeAd.unregisterView();
            }

            // The layout root must be a RelativeLayout or the cast throws and the fallback is
            // returned; it is inflated without a parent, so the caller attaches it.
            adView = (RelativeLayout) LayoutInflater.from(context).inflate(adLayout, null, false);
            ImageView ivIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView tvTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            ImageView ivMedia = (ImageView) adView.findViewById(R.id.native_ad_media);
            TextView tvSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
            TextView tvBody = (TextView) adView.findViewById(R.id.native_ad_body);
            // The call-to-action view must be a Button for this cast to succeed.
            final TextView tvActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);

            /*
            // Setting the Text.
            */
            if (tvTitle != null) {
                nativeAd.getAdTitle();
                // Each text is set only when the layout holds that view, so a layout may leave any
                // of them out.
                tvTitle.setText(nativeAd.getAdTitle());
            }
            if (tvSocialContext != null) {
                tvSocialContext.setText(nativeAd.getAdSocialContext());
            }
            if (tvBody != null) {
                tvBody.setText(nativeAd.getAdBody());
            }
            if (tvActionButton != null) {
                tvActionButton.setText(nativeAd.getAdCallToAction());
            }

            final NativeAd.Image adIcon = nativeAd.getAdIcon();
            final NativeAd.Image adImage = nativeAd.getAdCoverImage();
            /*
            // Downloading and setting the ad icon.
            */
            if (ivIcon != null) {
                // The SDK fetches the image and puts it into the view itself.
                NativeAd.downloadAndDisplayImage(adIcon, ivIcon);
            }
            /*
            // Download and setting the cover image.
            */
            if (ivMedia != null) {
                NativeAd.downloadAndDisplayImage(adImage, ivMedia);
            }
            /*
            // Add the AdChoices icon
            */
            final RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_container);
            final AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            // The layout must contain ad_choices_container as a RelativeLayout; otherwise this
            // step throws and the blank view is returned.
            adChoicesContainer.addView(adChoicesView);

            final List<View> clickableViews = new ArrayList<>();
            clickableViews.add(tvActionButton);
            // Only the call-to-action button is passed as clickable.
            nativeAd.registerViewForInteraction(adView, clickableViews);
        } catch (Exception e) {
            Log.e("FacebookNativePresenter", "onAdLoaded", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Blank fallback, so the caller gets a non-null view even when binding fails.
            adView = new View(context);
        }
        return adView;
    }


}

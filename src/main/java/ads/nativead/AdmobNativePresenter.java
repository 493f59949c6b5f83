/*
 * Builds the view for a native ad. createAdView inflates a shared NativeAdView container and the
 * requested layout inside it. populateAdView then registers the headline, call-to-action, icon and
 * media views by ID, fills the text and images from the ad, and finally binds the ad to the
 * container.
 */
package ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.keyboard.R;

import app.logging.CrashLogger;

import java.util.List;

public class AdmobNativePresenter {

    private Context context;

    public AdmobNativePresenter(Context context) {
        this.context = context;
    }

    /**
     * Headline and call-to-action are cast and filled without null checks, so every layout passed
     * in must contain both IDs as TextViews.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        adView.setMediaView((MediaView) adView.findViewById(com.facebook.R.id.image));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Guarded because this method registers no body view of its own.
        if (null != adView.getBodyView()) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (null != adView.getIconView()) {

            View iconView = adView.getIconView();
            // A missing icon is hidden with INVISIBLE, which keeps its space in the layout;
            // visibility is only changed when the view is currently visible.
            if (nativeAd.getIcon() == null || nativeAd.getIcon().getDrawable() == null) {
                if(iconView.getVisibility() == View.VISIBLE) {
                    iconView.setVisibility(View.INVISIBLE);
                }
            } else {
                // A failure here, such as the icon view not being an ImageView, is recorded to the
                // crash logger instead of stopping the rest of the population.
                try {
                    Drawable drawable = nativeAd.getIcon().getDrawable();
                    ((ImageView) iconView).setImageDrawable(drawable);
                    iconView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CrashLogger.recordException(e);
                }
            }

        } else {
            Log.w("AdmobNativePresenter", "populateUnifiedAd > missing icon view");
        }


        // Only the first image is used; an empty list leaves the image view untouched.
        List<NativeAd.Image> nativeAdImages = nativeAd.getImages();

        if (null != adView.getImageView()) {
            if (0 < nativeAdImages.size()) {
                ((ImageView) adView.getImageView()).setImageDrawable((nativeAdImages.get(0)).getDrawable());
            }
        }

        // Price, store and rating views all become INVISIBLE when the asset is absent, keeping the
        // layout stable between ads.
        if (null != adView.getPriceView()) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (null != adView.getStoreView()) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (null != adView.getStarRatingView()) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public View createAdView(NativeAd nativeAd, int layout) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        //parent that contains ad view
        final NativeAdView parent = (NativeAdView) layoutInflater.inflate(R.layout.admob_native_unified_parent, null).findViewById(R.id.admob_native_container);

        // actual ad view
        layoutInflater.inflate(layout, parent, true);

        populateAdView(nativeAd, parent);
        return parent;
    }
}

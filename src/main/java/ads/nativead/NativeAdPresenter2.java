/*
 * Builds a native ad view from a caller-chosen layout and binds a NativeAd's assets into it.
 * inflate creates a wrapper layout and inflates the given layout inside its NativeAdView.
 * populateAdView then registers the headline, call-to-action, icon and media views, copies the
 * ad's text, images, price, store and rating, and finally attaches the ad.
 */
package ads.nativead;

import android.content.Context;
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

import java.util.List;

/**
 * Responsible for putting content (Native Ad result) into main and holder views.
 *
 */
public class NativeAdPresenter2 {

    private Context context;

    public NativeAdPresenter2(Context context) {
        this.context = context;
    }

    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        // The layout must contain TextViews with the headline and call_to_action ids, because both
        // are cast and filled with no null check.
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        adView.setMediaView((MediaView) adView.findViewById(com.facebook.R.id.image));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Body, image, price, store and rating are filled only when those views are already
        // registered on adView; this method registers none of them.
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Set the icon or log if missing
        if (adView.getIconView() != null && nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            // A missing icon view or icon asset only logs, and the view keeps whatever the layout
            // itself shows.
            Log.d("NativeFullPresenter", "install ad  :geticonview is null");
        }
        List<NativeAd.Image> images = nativeAd.getImages();

        // Set the main image if it is there. Not all Native Ads have main images.
        if (adView.getImageView() != null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Set the price if available.
        if (adView.getPriceView() != null) {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when
            // an ad has no price; store and rating follow the same rule.
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }


        // Set the store if available.
        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }


        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                // The rating arrives as a Double and is narrowed to float before the bar is shown.
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }



        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Inflates the given layout into a native ad view and fills it with the ad's content.
     */
    public View inflate(NativeAd nativeAd, int admobNativeLayout) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with a null root, so this parent layout takes no layout params from any
        // container.
        View view = inflater.inflate(R.layout.admob_native_unified_parent, null);

        NativeAdView adView = view.findViewById(R.id.admob_native_container);
        // attachToRoot is true, so the caller's layout becomes a child of the NativeAdView and
        // populateAdView can find its ids through adView.
        inflater.inflate(admobNativeLayout, adView, true);

        populateAdView(nativeAd, adView);

        // Returns the NativeAdView container, not the outer root inflated above.
        return adView;
    }
}

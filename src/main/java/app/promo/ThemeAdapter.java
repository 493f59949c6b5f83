/*
 * A RecyclerView adapter for the recommended themes list. Each ThemeAttrib becomes a full-width
 * card. A regular entry shows the theme's cover image from the CDN and opens the theme's store
 * page on tap, while an entry flagged isAd hosts a native ad loaded by NativeAdHelper. Card sizes
 * come from the display width measured when a view holder is created. The themes list is public so
 * the ad helper can remove a failed ad entry.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsEvent;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ThemeAttrib;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import config.ServerUrl;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    Activity activity;
    Context context;
    int screenWidth;
    /**
     * The caller's own list, also edited by NativeAdHelper; bound positions are indexes into it.
     */
    public List<ThemeAttrib> themes;

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageViewCard);
        }
    }

    public ThemeAdapter(List<ThemeAttrib> themes, Activity activity) {
        this.themes = themes;
        this.activity = activity;
    }

    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and screen width are captured here because onBindViewHolder needs both and only
        // runs after a holder has been created.
        this.context = parent.getContext();
        computeScreenWidth();
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_resource, parent, false));
    }

    public int getItemCount() {
        return this.themes.size();
    }

    private void computeScreenWidth() {
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The full display width in pixels, which cards are sized from instead of the parent's
        // width.
        this.screenWidth = size.x;
    }

    /**
     * Subtracts twice the value ActivationUtils.toPixels gives for 17 from the screen width. For
     * example, if that value is 51 on a 1080-pixel-wide screen, the card is 1080 - 102 = 978
     * pixels wide.
     */
    private int computeItemWidth() {
        int padding = ActivationUtils.toPixels(this.context, 17);
        return this.screenWidth - (padding * 2);
    }

    private void bindPreviewClick(ImageView cover, ThemeAttrib theme) {
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pkg = context.getPackageName();
                String url = "com.privolor.keyboard.theme." + theme.shortname;
                // Opens the store page for the theme's package. The referrer is percent-encoded
                // (%3D is =, %26 is &) and reads utm_source=<this app's
                // package>&utm_medium=more_themes once decoded.
                ActivationUtils.openUrl(context, AppUrls.marketUrlPrefix + url + "&referrer=utm_source%3D" + pkg + "%26utm_medium%3Dmore_themes");
                Bundle params = new Bundle();
                params.putString("Preview_Click", url);
                AnalyticsEvent.logEventWithParams("You_Might_Like", params);
            }
        });
    }

    public void onBindViewHolder(ThemeViewHolder holderThemePreview, int position) {

        ImageView imageViewPreview = holderThemePreview.imageView;
        ThemeAttrib theme = themes.get(position);

        int width = computeItemWidth();
        int padding = ActivationUtils.toPixels(context, 17);
        // The vertical margin is half the side padding, so adjacent cards are about one padding
        // apart; a padding of 51 gives margins of 25 through integer division, for a gap of 50.
        int margin = padding / 2;

        if (!theme.isAd) {

            // The height is half the width, giving a 2:1 card; for example, 978 wide makes it 489
            // tall.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width / 2);
            params.setMargins(padding, margin, padding, margin);
            holderThemePreview.itemView.setLayoutParams(params);

            String cover = ServerUrl.getCdnUrl(context) + "images/" + theme.cover;
            // SOURCE disk caching keeps the downloaded original image, so rebinding the same cover
            // after scrolling does not download it again.
            Glide.with(context).load(cover)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false from both callbacks lets Glide handle failure and
                        // success as it normally would, so this listener does not change loading.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageViewPreview);
            bindPreviewClick(imageViewPreview, theme);
        } else {
            // bind ad
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, margin, padding, margin);
            holderThemePreview.itemView.setLayoutParams(params);

            // Each bind of the ad row creates a new helper and a new ad request. The s3 key
            // selects the big layout and makes a failed load remove this row through the adapter
            // passed in next.
            NativeAdHelper nativeAdHelper = new NativeAdHelper(activity, "s3", holderThemePreview.itemView);
            nativeAdHelper.setAdapter(this);
            nativeAdHelper.loadAd();

        }
    }
}

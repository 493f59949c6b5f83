/*
 * Feeds a RecyclerView with GIF thumbnails. setGifs stores the list, onCreateViewHolder wraps a
 * new GiphyImageView for each item, and onBindViewHolder loads the element's fixed-width
 * downsampled URL into it with Glide and wires a click that passes the same URL and element to a
 * GiphyShareHelper. The helper is created once per adapter, so every click shares through one
 * instance.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import analytics.AnalyticsEvent;
import stats.Stats;

import java.util.List;

public class GiphyAdapter extends RecyclerView.Adapter {

    public class GiphyViewHolder extends RecyclerView.ViewHolder {
        public GiphyViewHolder(GiphyImageView view) {
            super(view);
        }
    }

    Context context;
    List<GiphyModel.GifElement> gifs;
    GiphyShareHelper shareHelper;


    public GiphyAdapter(Context context) {
        this.context = context;
        shareHelper = new GiphyShareHelper(context);
    }

    /**
     * The listener is set again on every bind because RecyclerView recycles views. It captures the
     * current position's element and URL, so a recycled view never shares the item it showed
     * before.
     */
    private void bindClickListener(ImageView imageView, final GiphyModel.GifElement element, final String url) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.shareGif(url, element);
                AnalyticsEvent.logEventWithParams(Stats.StatEvents.GIF_ITEM_CLICK, null);
            }
        });
    }


    @Override
    public GiphyAdapter.GiphyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GiphyImageView imageView = new GiphyImageView(context);
        GiphyViewHolder holder = new GiphyViewHolder(imageView);
        return holder;
    }

    /**
     * This only stores the reference and does not notify the RecyclerView, so the caller has to
     * trigger a redraw for new data to appear.
     */
    public void setGifs(List<GiphyModel.GifElement> gifs) {
        this.gifs = gifs;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty instead of failing on null.
        return gifs == null ? 0 : gifs.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ImageView imageView = (ImageView) viewHolder.itemView;
        final GiphyModel.GifElement element = gifs.get(position);
        final String url = element.getImages().getFixedWidthDownsampled().getUrl();
        // Width wraps the image and height fills the item. setMargins takes pixels, so the 7-pixel
        // gaps on each side do not scale with screen density.
        ViewGroup.MarginLayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setMargins(7, 0, 7, 0);
        imageView.setLayoutParams(layout);

        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so rebinding the same
        // URL skips the network. Both listener callbacks return false, which lets Glide carry on
        // with its default handling of the image or the error.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                    isFromMemoryCache, boolean isFirstResource) {
                return false;
            }


            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);

        bindClickListener(imageView, element, url);

    }
}

/*
 * Shows the shared background list as a single horizontal strip, the default mode of BoomMainView.
 * Each row shows a thumbnail, a play mark for gif backgrounds, and a border on the row whose image
 * equals the current selection. Tapping a row calls BoomMainView.selectBackground with the row's
 * item and position. That method notifies the old row and the new row so their borders redraw. The
 * nested BackgroundViewHolder is also used by the grid and gallery adapters.
 */
package com.privolor.feature.boomtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privolor.keyboard.R;

import java.util.List;

public class HorizontalBackgroundAdapter extends RecyclerView.Adapter<HorizontalBackgroundAdapter.BackgroundViewHolder> {
    List<BackgroundResource> backgrounds;
    Context context;
    BoomMainView boomView;
    RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Stored as given, in pixels; the sizing itself comes from itemLayoutParams.
     */
    int itemSize, itemMargin;

    /**
     * The list is the one BoomMainView owns and refills in place, so its count and contents follow
     * that list.
     */
    public HorizontalBackgroundAdapter(List<BackgroundResource> backgrounds, BoomMainView boomView, int itemMargin, int itemSize) {
        this.backgrounds = backgrounds;
        this.boomView = boomView;
        this.itemSize = itemSize;
        this.itemMargin = itemMargin;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        itemLayoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
    }

    @Override
    public void onBindViewHolder(final BackgroundViewHolder holder, final int position) {
        final BackgroundResource background = backgrounds.get(position);
        // Comparing from the constant side means a null type simply hides the play mark.
        if (BackgroundResource.TYPE_GIF.equals(background.type)) {
            holder.playSign.setVisibility(View.VISIBLE);
        } else {
            holder.playSign.setVisibility(View.GONE);
        }

        // The selection is matched by image source. selectedBackground is expected to be set,
        // which onBackgroundsLoaded does right after attaching this adapter. A bitmap selection
        // has a null image and matches no row.
        if (background.image.equals(boomView.selectedBackground.image)) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }

        // Thumbnails use SOURCE disk caching and a cross-fade. The listener returns false from
        // both methods, so Glide still handles success and failure itself.
        Glide.with(context).load(background.thumb)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable drawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        return false;
                    }
                })
                .into(holder.thumbnail);

        // Every row shares one params object: a square of itemSize pixels with itemMargin on each
        // side.
        holder.holder.setLayoutParams(itemLayoutParams);
        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; BoomMainView stores it as selectedIndex
                // and later notifies it to clear the border.
                boomView.selectBackground(background, position);
            }
        });

    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the Glide call in onBindViewHolder, which runs after a holder has been created.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgthumbnail, parent, false);

        return new BackgroundViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    /**
     * Holds the views of one bgthumbnail row: the clickable root, the thumbnail image, the play
     * mark and the border overlay. All three adapters in this package use it.
     */
    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout holder;
        ImageView thumbnail;
        ImageView playSign;
        ImageView border;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            holder = (RelativeLayout) itemView.findViewById(R.id.holder);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
            playSign = (ImageView) itemView.findViewById(R.id.playSign);
            border = (ImageView) itemView.findViewById(R.id.border);
        }
    }
}

/*
 * Shows the shared background list in the 7-column grid that BoomMainView opens with its expand
 * button. Each cell shows a play mark for gif backgrounds and a border when its image matches the
 * current selection. Each cell loads its thumbnail through Glide. Tapping a cell calls back into
 * BoomMainView.selectBackground, which then redraws the affected rows here and in the horizontal
 * strip. The list is the same object BoomMainView refills, so the two adapters always show the
 * same items.
 */
package com.privolor.feature.boomtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privolor.keyboard.R;

import java.util.List;

public class GridBackgroundAdapter extends RecyclerView.Adapter<HorizontalBackgroundAdapter.BackgroundViewHolder> {
    List<BackgroundResource> backgrounds;
    Context context;
    BoomMainView boomView;
    RelativeLayout.LayoutParams itemLayoutParams;
    private String key;

    /**
     * The list is kept by reference, not copied. margin and itemSize are in pixels, and every cell
     * shares one params object.
     */
    public GridBackgroundAdapter(String key, List<BackgroundResource> backgrounds, BoomMainView boomView, int margin, int itemSize) {
        this.backgrounds = backgrounds;
        this.boomView = boomView;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        itemLayoutParams.setMargins(margin, margin, margin, margin);
        this.key = key;
    }

    @Override
    public void onBindViewHolder(final HorizontalBackgroundAdapter.BackgroundViewHolder holder, final int position) {
        final BackgroundResource background = backgrounds.get(position);
        // Only gif backgrounds show the play mark. The type is compared with background.type on
        // the left, so a row with a null type would throw here.
        if (background.type.equals(BackgroundResource.TYPE_GIF)) {
            holder.playSign.setVisibility(View.VISIBLE);
        } else {
            holder.playSign.setVisibility(View.GONE);
        }

        // The selection is found by comparing image sources, not positions. Two entries with the
        // same image would both show a border. selectedBackground must be non-null when rows bind.
        if (background.image.equals(boomView.selectedBackground.image)) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }

        // Loads the small thumb, not the full image, with SOURCE disk caching and a cross-fade.
        // Both listener methods return false, so Glide handles display itself.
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

        holder.holder.setLayoutParams(itemLayoutParams);
        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time; BoomMainView uses it as the new
                // selectedIndex.
                boomView.selectBackground(background, position);
            }
        });

    }

    @Override
    public HorizontalBackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here because RecyclerView creates a holder before binding it, so the Glide call in
        // onBindViewHolder always has a context.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgthumbnail, parent, false);

        return new HorizontalBackgroundAdapter.BackgroundViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return backgrounds != null ? backgrounds.size() : 0;
    }
}

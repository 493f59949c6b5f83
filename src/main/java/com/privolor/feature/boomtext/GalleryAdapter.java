/*
 * Fills a grid with the device images whose file paths GalleryView passes in. Each path is loaded
 * through Glide, center-cropped, with a placeholder shown while loading. Tapping a cell passes its
 * path to GalleryView.startCrop. A touch listener shows the cell's border only while the finger is
 * down. The adapter reuses the thumbnail layout and view holder of HorizontalBackgroundAdapter.
 */
package com.privolor.feature.boomtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privolor.keyboard.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<HorizontalBackgroundAdapter.BackgroundViewHolder> {
    Context context;
    ArrayList<String> paths;
    GalleryView galleryView;
    /**
     * One params object sized itemSize by itemSize with equal margins, shared by every cell.
     */
    private final RelativeLayout.LayoutParams layoutParams;

    /**
     * itemSize and margin are in pixels; GalleryView passes its padding as the margin.
     */
    public GalleryAdapter(Context context, ArrayList<String> paths, int itemSize, int margin, GalleryView galleryView) {
        this.galleryView = galleryView;

        layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        layoutParams.setMargins(margin, margin, margin, margin);
        this.context = context;
        this.paths = paths;
    }

    @Override
    public void onBindViewHolder(final HorizontalBackgroundAdapter.BackgroundViewHolder holder, int position) {
        // The path is captured as final so the click listener starts the crop for this cell's own
        // image.
        final String path = paths.get(position);

        Glide.with(context).load(path)
                .placeholder(R.drawable.ic_launcher)
                .centerCrop()
                .into(holder.thumbnail);

        holder.holder.setLayoutParams(layoutParams);
        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryView.startCrop(path);
            }
        });
        // Shows the border on press and hides it on release or cancel, so it acts as pressed
        // feedback and not as a selection.
        holder.holder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.border.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        holder.border.setVisibility(View.GONE);
                        break;
                }
                // Returns false so the event is not consumed and the click listener still fires on
                // release.
                return false;
            }
        });

    }

    @Override
    public HorizontalBackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced with the parent's context, which Glide then uses in onBindViewHolder.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgthumbnail, parent, false);

        return new HorizontalBackgroundAdapter.BackgroundViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}

/*
 * Shows WallpaperPair items as carousel cards. When pair.second is present, its preview fills the
 * top slot and pair.first's fills the bottom slot; otherwise pair.first alone fills a centred
 * slot. Each slot first loads a high-priority thumbnail with Picasso. Whether that load succeeds
 * or fails, it then binds the slot's video through Kohii, and only on success does it load the
 * full preview at low priority. The holder, as Kohii's artwork hint listener, toggles image
 * visibility, while the thumbnail callbacks and PlayerListener both report Loaded states through
 * the listener held here.
 */
package app.wallpaper2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ResourceLoadListener;

import kohii.v1.core.Playback;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.R;
import com.privolor.utils.ResourceLoadedState;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.core.Binder;
import kohii.v1.exoplayer.Kohii;

import org.jetbrains.annotations.NotNull;


public class PairedKeyboardAdapter extends RecyclerView.Adapter<PairedKeyboardAdapter.PairViewHolder> {

    /**
     * Owned by the adapter: setItems copies the caller's elements in, so later changes to the
     * caller's list are not seen.
     */
    private final List<WallpaperPair> items = new ArrayList<>();

    private final LayoutInflater inflater;
    /**
     * Resolved once from the construction context and applied as the top video's shutter colour on
     * every bind.
     */
    private final int placeholderColor;

    private final Kohii kohii;

    /**
     * May be null; every report site checks it first, and PlayerListener reads it through
     * getListener when a frame renders.
     */
    private ResourceLoadListener listener;

    public PairedKeyboardAdapter(Context context,
                                 Kohii kohii,
                                 ResourceLoadListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.placeholderColor = ContextCompat.getColor(context, R.color.almost_white);
        this.kohii = kohii;
        this.listener = listener;
    }

    ResourceLoadListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public PairViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View itemView = inflater.inflate(R.layout.item_keyboard_wallpaper_pairs_carousel,
                parent, false);
        return new PairViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PairViewHolder holder, final int position) {
        final WallpaperPair pair = items.get(position);
        // A null pair.second selects the single-card layout; the flag is stored on the holder so
        // onArtworkHint can later pick which images to show.
        final boolean hasWallpaper = pair.second != null;
        holder.hasWallpaper = hasWallpaper;

        // A recycled holder may still have loads in flight for its previous item; cancelling them
        // and clearing the drawables keeps stale images and callbacks off this position.
        Picasso.get().cancelRequest(holder.imageTop);
        Picasso.get().cancelRequest(holder.imageBottom);
        Picasso.get().cancelRequest(holder.imageCenter);
        holder.imageTop.setImageDrawable(null);
        holder.imageBottom.setImageDrawable(null);
        holder.imageCenter.setImageDrawable(null);

        // Only the top player gets the placeholder shutter colour; the bottom and centre players
        // keep theirs.
        holder.videoTop
                .setShutterBackgroundColor(placeholderColor);


        if (hasWallpaper) {
            loadWallpaperPreview(pair, holder);
            loadCardPreview(pair, holder);
        } else {
            // With an empty or null thumbnail, nothing is loaded and no video is bound, so the
            // centre slot stays blank.
            if (!TextUtils.isEmpty(pair.first.preview_thumb)) {
                // The thumbnail comes first so something appears quickly; the full preview is
                // queued only after it succeeds.
                Picasso.get().load(pair.first.preview_thumb)
                        .priority(Picasso.Priority.HIGH)
                        .into(holder.imageCenter, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                playVideo(pair.first.preview_video, holder, holder.videoCenter);
                                // The current thumbnail drawable is the placeholder, so the slot
                                // does not flash empty while the full preview loads.
                                Picasso.get().load(pair.first.preview)
                                        .placeholder(holder.imageCenter.getDrawable())
                                        .priority(Picasso.Priority.LOW)
                                        .into(holder.imageCenter);

                                if (null != listener) {
                                    // PlayerListener may send another Loaded report when the
                                    // video's first frame renders, so one position can be reported
                                    // twice. The position is RecyclerView.NO_POSITION if the
                                    // holder is no longer bound.
                                    listener.onResourceLoaded(holder.getBindingAdapterPosition(), ResourceLoadedState.Loaded);
                                }
                            }

                            @Override
                            public void onError(Exception ex) {
                                // A failed thumbnail still starts the video but skips the full
                                // preview and the Loaded report.
                                playVideo(pair.first.preview_video, holder, holder.videoCenter);
                            }
                        });
            }
        }
        if (hasWallpaper) {
            holder.cardGroup.setVisibility(View.VISIBLE);
            holder.singleCardGroup.setVisibility(View.GONE);
        } else {
            holder.cardGroup.setVisibility(View.GONE);
            holder.singleCardGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unlike the bottom slot, the top slot always loads something, falling back to the full
     * preview when no thumbnail exists.
     */
    private void loadWallpaperPreview(WallpaperPair pair, PairViewHolder holder) {
        String thumb = pair.second.preview_thumb;

        // Example: with a null thumb and preview "p.jpg", "p.jpg" is loaded first at high priority
        // and then again at low priority after success.
        final String preview = TextUtils.isEmpty(thumb) ? pair.second.preview : thumb;
        Picasso.get().load(preview)
                .priority(Picasso.Priority.HIGH)
                .into(holder.imageTop, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                        playVideo(pair.second.preview_video, holder, holder.videoTop);
                        Picasso.get().load(pair.second.preview)
                                .placeholder(holder.imageTop.getDrawable())
                                .priority(Picasso.Priority.LOW)
                                .into(holder.imageTop);

                        if (null != listener) {
                            listener.onResourceLoaded(holder.getBindingAdapterPosition(), ResourceLoadedState.Loaded);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // After logging, the video is still bound, so the slot can play even
                        // without its still image.
                        Log.e("KbWlpPairAdapter", "loadPairedWallpaperPreview", ex);
                        playVideo(pair.second.preview_video, holder, holder.videoTop);
                    }
                });
    }

    /**
     * Prepares the URL with Kohii, applies this holder's binder options and binds into the given
     * PlayerView. The bind callback attaches a new PlayerListener to the resulting playback.
     */
    private void playVideo(String videoUrl, PairViewHolder holder, PlayerView view) {
        kohii.setUp(videoUrl, builder -> configureBinder(holder, builder))
                .bind(view, playback -> attachPlayerListener(holder, playback));
    }

    private void loadCardPreview(WallpaperPair pair, PairViewHolder holder) {
        // There is no fallback here: a missing thumbnail leaves the bottom slot without image or
        // video.
        if (!TextUtils.isEmpty(pair.first.preview_thumb)) {
            Picasso.get().load(pair.first.preview_thumb)
                    .priority(Picasso.Priority.HIGH)
                    .into(holder.imageBottom, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            playVideo(pair.first.preview_video, holder, holder.videoBottom);
                            Picasso.get().load(pair.first.preview)
                                    .placeholder(holder.imageBottom.getDrawable())
                                    .priority(Picasso.Priority.LOW)
                                    .into(holder.imageBottom);

                            if (null != listener) {
                                listener.onResourceLoaded(holder.getBindingAdapterPosition(), ResourceLoadedState.Loaded);
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            Log.e("KbWlpPairAdapter", "loadPairedKeyboardPreview", ex);
                            playVideo(pair.first.preview_video, holder, holder.videoBottom);
                        }
                    });
        }
    }

    /**
     * Registers the holder as artwork hint listener, so playback state drives the visibility of
     * the three ImageViews; the repeat mode is passed as a raw integer.
     */
    private static Unit configureBinder(
            PairViewHolder holder,
            Binder.Options builder
    ) {
        builder.setRepeatMode(1);
        builder.setArtworkHintListener(holder);
        return null;
    }

    private Unit attachPlayerListener(PairViewHolder holder, Playback playback) {
        // Each playback gets its own listener with its own pending flag, so each one reports
        // Loaded at most once.
        playback.addStateListener(new PlayerListener(this, holder));
        return Unit.INSTANCE;
    }

    /**
     * The whole list is redrawn through notifyDataSetChanged, so no per-item change animations
     * run.
     */
    public void setItems(List<WallpaperPair> wallpaperPairs) {
        items.clear();
        items.addAll(wallpaperPairs);

        notifyDataSetChanged();
    }

    /**
     * Holds the views of both layouts at once; bind chooses the visible group instead of using
     * separate view types.
     */
    static class PairViewHolder extends RecyclerView.ViewHolder implements Playback.ArtworkHintListener {

        ViewGroup cardGroup;
        PlayerView videoTop;
        ViewGroup singleCardGroup;
        PlayerView videoBottom;
        PlayerView videoCenter;
        ImageView imageTop;
        ImageView imageBottom;
        ImageView imageCenter;
        Guideline guideline;
        /**
         * Written on every bind and read in onArtworkHint, which can fire after binding has
         * finished.
         */
        boolean hasWallpaper;

        PairViewHolder(View itemView) {
            super(itemView);
            cardGroup = itemView.findViewById(R.id.item_gallery_card);
            singleCardGroup = itemView.findViewById(R.id.item_gallery_card_single);
            videoTop = itemView.findViewById(R.id.item_gallery_video);
            videoBottom = itemView.findViewById(R.id.item_gallery_video2);
            videoCenter = itemView.findViewById(R.id.item_gallery_video_center);
            imageTop = itemView.findViewById(R.id.item_gallery_image_top);
            imageBottom = itemView.findViewById(R.id.item_gallery_image_bottom);
            imageCenter = itemView.findViewById(R.id.item_gallery_image_center);
            guideline = itemView.findViewById(R.id.guideline30);

            // Only the top video's content frame gets this resize mode; the other players keep the
            // layout's setting.
            AspectRatioFrameLayout frame = videoTop.findViewById(R.id.exo_content_frame);
            frame.setResizeMode(2);

            // Controls are disabled on the top and bottom players; the centre player keeps its
            // inflated controller setting.
            videoTop.setUseController(false);
            videoBottom.setUseController(false);
            videoTop.setVisibility(View.VISIBLE);
            videoBottom.setVisibility(View.VISIBLE);
            videoCenter.setVisibility(View.VISIBLE);
        }

        @Override
        public void onArtworkHint(@NotNull Playback playback, boolean playWhenReady, long position, int error) {
            // When playback will start, the active layout's images are shown and the other
            // layout's images are hidden. With error value 3, all three are hidden, and any other
            // state changes nothing.
            if (playWhenReady) {
                imageTop.setVisibility(hasWallpaper ? View.VISIBLE : View.GONE);
                imageBottom.setVisibility(hasWallpaper ? View.VISIBLE : View.GONE);
                imageCenter.setVisibility(hasWallpaper ? View.GONE : View.VISIBLE);
            } else if (error == 3) {
                imageTop.setVisibility(View.GONE);
                imageBottom.setVisibility(View.GONE);
                imageCenter.setVisibility(View.GONE);
            }
        }
    }

}

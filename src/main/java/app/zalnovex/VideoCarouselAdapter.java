/*
 * RecyclerView adapter over a list of ThemePreview: setItems replaces the list, and
 * onBindViewHolder loads the image with Picasso and, only after that succeeds, binds the video
 * through Kohii to the same holder. Each outcome of the image load goes to the listener with the
 * holder's position as it is when the outcome arrives.
 */
package app.zalnovex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.keyboard.R;
import com.privolor.utils.ResourceLoadedState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.util.ResourceLoadListener;
import kohii.v1.exoplayer.Kohii;
import kotlin.Unit;

/**
 * Carousel items: the preview image, then the preview video over it once the image is shown.
 * The listener hears, per adapter position, whether the preview image loaded.
 */
public class VideoCarouselAdapter extends RecyclerView.Adapter<VideoCarouselAdapter.PreviewHolder> {

    /**
     * The adapter's own list; setItems clears and refills it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private final List<ThemePreview> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final int layoutId;
    private final Kohii kohii;
    private final ResourceLoadListener listener;

    public VideoCarouselAdapter(Context context, int layoutId, Kohii kohii, ResourceLoadListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.kohii = kohii;
        this.listener = listener;
    }

    public void setItems(List<ThemePreview> previews) {
        items.clear();
        items.addAll(previews);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PreviewHolder holder, int position) {
        final ThemePreview preview = items.get(position);
        // Holders are reused, so a request still pending for an earlier item is cancelled and the
        // old image cleared before the new load; otherwise a late callback could put another
        // item's image here.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        // An empty image URL is reported as Error and no video is set up, because the video only
        // follows a loaded image.
        if (TextUtils.isEmpty(preview.getImageUrl())) {
            report(holder, ResourceLoadedState.Error);
            return;
        }
        Picasso.get().load(preview.getImageUrl())
                .into(holder.image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        report(holder, ResourceLoadedState.Loaded);
                        // The video is bound only after the image loads; an image error leaves
                        // this holder with no video.
                        playVideo(preview.getVideoUrl(), holder);
                    }

                    @Override
                    public void onError(Exception e) {
                        report(holder, ResourceLoadedState.Error);
                    }
                });
    }

    private void playVideo(String videoUrl, PreviewHolder holder) {
        // Without Kohii or a video URL the item stays a still image.
        if (kohii == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        kohii.setUp(videoUrl, options -> {
            options.setRepeatMode(1);
            options.setTag(videoUrl);
            return Unit.INSTANCE;
        }).bind(holder.video, playback -> Unit.INSTANCE);
    }

    private void report(PreviewHolder holder, ResourceLoadedState state) {
        if (listener != null) {
            // The position is read when the callback fires, so a holder that was rebound or
            // removed meanwhile reports its current position or NO_POSITION (-1).
            listener.onResourceLoaded(holder.getBindingAdapterPosition(), state);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the image and player views of the item layout; layoutId must contain both ids, or
     * findViewById returns null.
     */
    static class PreviewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final PlayerView video;

        PreviewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_carousel_image);
            video = itemView.findViewById(R.id.item_carousel_video);
        }
    }
}

/*
 * Shows AppAttrib wallpapers as thumbnail items and forwards item clicks with the clicked
 * position. Thumbnails load through one Picasso instance that is created lazily and shared across
 * adapter instances, scaled down to a fixed target size. The adapter keeps its own copy of the
 * wallpaper list, which setWallpapers replaces wholesale.
 */
package app.wallpaper2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import config.ServerUrl;

import com.squareup.picasso.Picasso;
import com.privolor.data.AppAttrib;
import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class WallpapersAdapter extends RecyclerView.Adapter<WallpapersAdapter.WallpaperViewHolder> {

    /**
     * The constructor and setWallpapers copy into this list, so later changes to the caller's list
     * are not seen.
     */
    private final List<AppAttrib> wallpapers = new ArrayList<>();

    private OnItemClickListener clickListener;
    private final Picasso picasso;
    private final String userAgent;

    private static Picasso sharedPicasso;

    public WallpapersAdapter(@NonNull Context context,
                             @NonNull List<AppAttrib> wallpapers,
                             OnItemClickListener clickListener) {
        // Picasso instance shared by all adapters: every failed load from it is logged here in
        // addition to the per-request callback, and it keeps its own memory cache.
        this.picasso =
                obtainPicasso(context);
        this.userAgent = ServerUrl.get(context);
        this.wallpapers.addAll(wallpapers);
        this.clickListener = clickListener;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; once it is built, the
     * context passed by later calls is ignored.
     */
    private static synchronized Picasso obtainPicasso(Context context) {
        if (sharedPicasso == null) {
            // The application context keeps the shared instance from holding on to the first
            // caller's own context.
            sharedPicasso = new Picasso.Builder(context.getApplicationContext())
                    .listener(WallpapersAdapter::onImageLoadFailed)
                    .build();
        }
        return sharedPicasso;
    }

    private static void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
        Log.e("WallpapersAdapter", "Picasso image load failed. Uri: " + uri, exception);
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_wallpapers_list, parent, false);

        return new WallpaperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final WallpaperViewHolder holder, final int position) {
        AppAttrib wallpaper = wallpapers.get(position);

        // With onlyScaleDown, the 274x426 target applies only to larger images: a 548x852 preview
        // is decoded at 274x426, while a 200x300 one keeps its size.
        picasso.load(wallpaper.preview)
                .resize(274, 426)
                .onlyScaleDown()
                .into(holder.thumbnail, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Failures are logged at debug level with the preview URL; success needs
                        // no action.
                        Log.d("WallpapersAdapter", "error loading image " + wallpaper.preview, ex);
                    }
                });

        // The click listener is replaced on each bind, and the position is read only at click
        // time, so an item that moved reports its current position.
        holder.itemView.setOnClickListener((view) -> notifyItemClick(holder, view));
    }

    private void notifyItemClick(WallpaperViewHolder holder, View view) {
        if (null != clickListener) {
            // The absolute position counts across any enclosing concatenated adapter, not only
            // this adapter's own list.
            int position = holder.getAbsoluteAdapterPosition();
            clickListener.onItemClick(view, position);
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public void setWallpapers(List<AppAttrib> wallpapers) {
        this.wallpapers.clear();
        this.wallpapers.addAll(wallpapers);

        notifyDataSetChanged();
    }

    /**
     * Receives the clicked view and its absolute adapter position; clicks are dropped when no
     * listener was given.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgThumbnailResizable);
        }
    }
}

/*
 * Binds a list of VfxItem entries to rows. onBindViewHolder() turns each item's flags into view
 * visibility: the selection background, the thumbnail, the lock icon, the progress view, and
 * whether the whole row is collapsed. The list is held by reference, not copied.
 * setRemainingTimesVisible() changes one item in place and rebinds only that row, while setItems()
 * swaps the list and refreshes every row.
 */
package com.privolor.livewallpaper.preview;

import vfxlist.VfxItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.R;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Shows VfxItem rows and publishes clicked adapter positions through observeClicks().
 */
public class VfxElementAdapter extends RecyclerView.Adapter<VfxElementAdapter.VfxElementViewHolder> {

    private final PublishSubject<Integer> clickSubject = PublishSubject.create();
    private List<VfxItem> items;
    private final LayoutInflater inflater;
    private boolean enabled = true;

    public VfxElementAdapter(Context context, List<VfxItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public Observable<Integer> observeClicks() {
        return clickSubject;
    }

    @Override
    public void onBindViewHolder(final VfxElementViewHolder holder, final int position) {
        final VfxItem item = items.get(position);

        // iconHidden hides the thumbnail entirely. Otherwise none shows the bundled icon
        // instead of loading iconPath.
        boolean iconHidden = item.iconHidden;
        // Every flag is applied on each bind, in both directions, because holders are recycled and
        // would otherwise keep a previous item's state.
        holder.getSelectedBackground().setVisibility(item.selected ? View.VISIBLE : View.GONE);

        boolean showThumb = !iconHidden;
        if (showThumb) {
            if (item.none) {
                // Cancelling any pending load into this recycled view stops an earlier item's
                // image from replacing the bundled icon when it arrives.
                Picasso.get().cancelRequest(holder.getIconView());
                holder.getIconView().setImageResource(R.drawable.ic_none_effects);
            } else {
                Picasso.get().load(item.iconPath).into(holder.getIconView());
            }
        }
        holder.getIconView().setVisibility(showThumb ? View.VISIBLE : View.GONE);
        // Visibility follows item.enabled as written: the lock icon shows when enabled is true.
        holder.getLockedIconView().setVisibility(item.enabled ? View.VISIBLE : View.GONE);

        holder.getProgressView().setVisibility(item.progressVisible ? View.VISIBLE : View.GONE);

        if (item.hidden) {
            holder.hideItem();
        } else {
            holder.showItem();
        }
    }

    @Override
    public VfxElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_vfx_element_item, parent, false);
        return new VfxElementViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setRemainingTimesVisible(int position, boolean visible) {
        // Out-of-range positions, including -1 and anything at or past the size, are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }

        // Changes the item object inside the caller's list, so the flag persists across later
        // binds.
        items.get(position).progressVisible = visible;
        notifyItemChanged(position);
    }

    void setItems(List<VfxItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class VfxElementViewHolder extends RecyclerView.ViewHolder {
        private View selectedBackground;
        private ImageView iconView;
        private ImageView lockedIconView;
        private View progressView;
        private TextView remainingTimesNumber;
        private RelativeLayout remainingTimesContainer;
        /**
         * Captured at construction, where inflating with the parent supplies these; expand()
         * restores them after collapse() has replaced them.
         */
        private ViewGroup.LayoutParams layoutParams;
        private View.OnClickListener clickListener;

        public VfxElementViewHolder(View itemView) {
            super(itemView);
            clickListener = v -> onItemClicked(v);
            itemView.setOnClickListener(clickListener);
            selectedBackground = itemView.findViewById(R.id.vfx_item_bg_selected);
            iconView = itemView.findViewById(R.id.vfx_item_icon);
            lockedIconView = itemView.findViewById(R.id.vfx_item_locked_icon);
            layoutParams = itemView.getLayoutParams();
            progressView = itemView.findViewById(R.id.progress);
            remainingTimesNumber = itemView.findViewById(R.id.vfx_rem_times_number);
            remainingTimesContainer = itemView.findViewById(R.id.vfx_rem_times_container);
        }

        private void onItemClicked(View view) {
            // getAdapterPosition() can return RecyclerView.NO_POSITION (-1) if the row is clicked
            // while its position is being updated, so subscribers may receive -1.
            clickSubject.onNext(getAdapterPosition());
        }

        public View getSelectedBackground() {
            return selectedBackground;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public ImageView getLockedIconView() {
            return lockedIconView;
        }

        public View getProgressView() {
            return progressView;
        }

        /*
         * COLLAPSE/EXPAND FEATURE
         * ========================================================================================== */

        public void hideItem() {
            collapse();
        }

        public void showItem() {
            expand();
        }

        /**
         * Setting GONE and a 0x0 size together makes the row take no space in the list while it
         * stays in the adapter.
         */
        private void collapse() {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        private void expand() {
            itemView.setLayoutParams(layoutParams);
            itemView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Binds keyboard categories to grid items, putting each title in a text view and loading each
 * image into the thumbnail with Picasso. The adapter keeps its own copy of the categories, which
 * setCategories replaces as a whole. Taps are reported as adapter positions through the listener
 * given to the constructor.
 */
package com.privolor.keyboard.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.data.KeyboardCategory;
import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;

        public CategoryViewHolder(View view) {
            super(view);
            thumbnail = (ImageView)view.findViewById(R.id.imgThumbnailResizable);
            nameText = (TextView)view.findViewById(R.id.categoryName);
        }
    }

    /**
     * Receives a position into the list last passed to setCategories, not the category itself.
     */
    interface ItemClickListener {
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    private final List<KeyboardCategory> categories = new ArrayList<>();
    private final Picasso picasso = Picasso.get();
    private ItemClickListener clickListener;

    public CategoryAdapter(Context context, ItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.clickListener = listener;
    }

    private void notifyItemClick(CategoryViewHolder holder, View view) {
        // The position is read when the tap happens rather than captured at bind time, so it stays
        // correct after items move. NO_POSITION, during a removal or layout pass, suppresses the
        // callback.
        int position = holder.getAbsoluteAdapterPosition();
        if (clickListener != null && position != RecyclerView.NO_POSITION) {
            clickListener.onItemClick(position);
        }
    }


    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
        KeyboardCategory category = categories.get(position);
        holder.nameText.setText(category.title);

        picasso.load(category.image).into(holder.thumbnail);
        // The click listener is set again on every bind because holders are recycled across
        // positions.
        holder.itemView.setOnClickListener(view -> notifyItemClick(holder, view));
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_explore_list, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The items are copied, so later changes to the caller's list do not reach the adapter until
     * the next call. A full data-set change is signalled because no diff is computed.
     */
    public void setCategories(List<KeyboardCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        this.notifyDataSetChanged();
    }
}

/*
 * Binds the bookmark list to a grid of tiles. Each tile shows a predefined icon or a colored
 * letter, with a title cut to six characters. Outside edit mode a tap types the entry's title into
 * LatinIME, presses enter and hides the bar. In edit mode a check icon toggles the entry in
 * selectedItems, and a touch-down starts a drag through the DragStartListener. onItemMove and
 * removeSelectedItems save the list through BookmarksManager right away. The context field is only
 * assigned in onCreateViewHolder, so dpToPx, saving and check clicks need a holder to have been
 * created first.
 */
package com.privolor.keyboard.favoritesbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import java.util.ArrayList;
import java.util.Collections;

import ralsavex.DragStartListener;
import ralsavex.ItemTouchAdapter;
import ralsavex.ItemTouchViewHolder;

import app.util.GlobalEventBus;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> implements ItemTouchAdapter {

    public static final ArrayList<String> colors;

    static {
        colors = new ArrayList<>();
        colors.add("#D32F2F");
        colors.add("#1976D2");
        colors.add("#1976D2");
        colors.add("#FFA000");
        colors.add("#3949AB");
        colors.add("#00796B");
        colors.add("#F4511E");
        colors.add("#722A8F");
        colors.add("#059DE1");
        colors.add("#D81B60");
    }

    public ArrayList<BookmarkEntry> bookmarks;
    /**
     * Read during binding: when true, check icons show and touches start drags; when false, taps
     * type the bookmark. Change it through setEditMode so every tile is bound again.
     */
    boolean editMode = false;
    /**
     * Entries ticked in edit mode. Membership uses contains and remove, so it follows
     * BookmarkEntry's equals. removeSelectedItems deletes these entries from bookmarks and empties
     * the list.
     */
    public ArrayList<BookmarkEntry> selectedItems = new ArrayList<>();

    public static class FavoritesViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        /**
         * Final and assigned false in the constructor, so it is always false.
         */
        public final boolean selected;
        public TextView titleView;
        public final TextView letterView;
        public final View shapeView;
        ImageView checkIcon;
        ImageView customIcon;

        public FavoritesViewHolder(View itemView) {
            super(itemView);
            selected = false;
            shapeView = itemView.findViewById(R.id.shape);
            letterView = (TextView) itemView.findViewById(R.id.letter);
            checkIcon = itemView.findViewById(R.id.check_icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            customIcon = itemView.findViewById(R.id.customIcon);
        }

        /**
         * Shows the drawable and hides the letter tile. getDrawable throws
         * Resources.NotFoundException for an unknown id, and bindItem catches that.
         */
        private void setCustomIcon(Context context, int iconRes) {
            customIcon.setImageDrawable(context.getResources().getDrawable(iconRes));
            customIcon.setVisibility(View.VISIBLE);
            shapeView.setVisibility(View.GONE);
            letterView.setVisibility(View.GONE);
        }

        /**
         * Precondition: suggestedTitle must hold a string Color.parseColor accepts, such as
         * "#D32F2F", and initial must be non-null. The color is applied as a MULTIPLY filter over
         * the shape's background.
         */
        private void setLetterIcon(BookmarkEntry entry) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor(entry.suggestedTitle), PorterDuff.Mode.MULTIPLY);
            shapeView.setVisibility(View.VISIBLE);
            shapeView.getBackground().setColorFilter(colorFilter);
            customIcon.setVisibility(View.GONE);
            letterView.setText(entry.initial.toUpperCase());
            letterView.setVisibility(View.VISIBLE);
            // Keeps the letter drawn above the tinted shape.
            letterView.bringToFront();
        }

        /**
         * Removes the background set by onItemSelected.
         */
        @Override
        public void onItemClear() {
            itemView.setBackground(null);
        }

        @Override
        public void onItemSelected() {
            // The drawable is looked up through checkIcon's context, which is the context of the
            // inflated item.
            itemView.setBackground(checkIcon.getContext().getResources().getDrawable(R.drawable.bg_fav_item));
        }

        /**
         * A predefined id of 0 means a letter tile. Any other id is tried as a drawable, and any
         * failure is logged, sent to Crashlytics and answered with the letter tile. Each path sets
         * the visibility of all three icon views, so a recycled holder keeps nothing from its
         * previous entry.
         */
        void bindItem(Context context, BookmarkEntry entry) {
            int preDefinedIcon = entry.getPredefinedId();
            if (preDefinedIcon == 0) {
                setLetterIcon(entry);
            } else {
                try {
                    setCustomIcon(context, preDefinedIcon);
                } catch (Exception e) {
                    Log.e("FavRecyclerAdapter", "initWithSavedItem", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    setLetterIcon(entry);
                }
            }
        }
    }

    private Context context;
    private final DragStartListener listener;
    /**
     * Kept so adjustHeight can replace its layout params when the number of rows changes.
     */
    RecyclerView recyclerView;

    public FavoritesAdapter(RecyclerView recyclerView, ArrayList<BookmarkEntry> bookmarks, DragStartListener dragStartListener) {
        listener = dragStartListener;
        this.bookmarks = bookmarks;
        this.recyclerView = recyclerView;
    }

    /**
     * Attached again on each bind, so a click toggles the entry bound at that moment. The click
     * swaps the drawable in place without rebinding.
     */
    private void setCheckListener(ImageView checkIcon, BookmarkEntry entry) {
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectedItems.contains(entry)) {
                    selectedItems.add(entry);
                    checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.checked_favorites));
                } else {
                    selectedItems.remove(entry);
                    checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked_favorites));
                }

            }
        });
    }

    /**
     * Measures one tile with no constraints, then sizes the RecyclerView below R.id.handler to one
     * or two rows. For example, with a 150 px tile at density 3 and 5 bookmarks, the height is
     * 150*2 + 120 = 420 px.
     */
    private void adjustHeight(View item) {
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = item.getMeasuredHeight();
        // The grid has four columns, so a fifth entry starts a second row. The height stops at two
        // rows, and further rows must be scrolled.
        if(bookmarks.size()>4) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight*2 + dpToPx(40));
            params.addRule(RelativeLayout.BELOW, R.id.handler);
            recyclerView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight + dpToPx(20));
            params.addRule(RelativeLayout.BELOW, R.id.handler);
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The list is the same object FavoritesView appends to and BookmarksManager saves, so
        // later saves leave out this entry.
        bookmarks.remove(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than shifts: moving from 0 to 2 in [A, B, C] gives [C, B, A] in one call.
        // The list is saved after every move, and returning true accepts it.
        Collections.swap(bookmarks, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        BookmarksManager.getInstance().saveBookmarks(bookmarks, context);
        return true;
    }

    public int dpToPx(int dp) {
        Resources r = context.getResources();
        // Same formula as FavoritesView.dpToPx. It uses the context captured in
        // onCreateViewHolder.
        return Math.round(dp * r.getDisplayMetrics().density);
    }

    public boolean isEditMode() {
        return  editMode;
    }

    @Override
    public int getItemCount() {
        return  bookmarks.size();
    }

    @Override
    public void onBindViewHolder(final FavoritesViewHolder holder, final int position) {
        final BookmarkEntry entry = bookmarks.get(position);
        holder.bindItem(context, entry);
        // bindItem runs first, so bringing the check icon forward afterwards keeps it above
        // whichever icon view was just shown.
        holder.checkIcon.bringToFront();
        // The icon image is set on each bind from selectedItems, so a recycled view shows its entry's state.
        if(editMode) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(selectedItems.contains(entry) ? R.drawable.checked_favorites : R.drawable.unchecked_favorites));
            holder.checkIcon.setVisibility(View.VISIBLE);

        } else {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked_favorites));
            holder.checkIcon.setVisibility(View.GONE);
        }
        String title = entry.domain;
        // Titles over six characters are cut and marked. For example, "Youtube" (7) shows as
        // "Youtub...", while "Amazon" (6) stays whole.
        if(title.length()>6) {
            String adjustedTitle = title.substring(0, 6) + "...";
            holder.titleView.setText(adjustedTitle);
        } else {
            holder.titleView.setText(title);
        }
        setCheckListener(holder.checkIcon, entry);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a tap does nothing here, so the check icon and drag handle the
                // interaction.
                if (!editMode) {
                    LatinIME.instance.onTextInput("");
                    LatinIME.instance.onTextInput(entry.title);
                    GlobalEventBus.getBus().post(new FavoritesView.VisibilityEvent(FavoritesView.STATE_HIDDEN));
                    LatinIME.instance.onCodeInput(LatinIME.CODE_ENTER, -4, -4);
                    FavoritesView.logAction(FavoritesView.ACTION_CLICKED);
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the event still reaches the click listener and other handlers.
                if (editMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                    listener.startDrag(holder);
                return false;
            }
        });
        // Only the tile at position 0 sets the grid height. After each notifyDataSetChanged,
        // rebinding it picks up a new bookmark count.
        if(position==0)
            adjustHeight(holder.itemView);
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the only place context is assigned. Every method that uses context depends on
        // it.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_resource, parent, false);
        return new FavoritesViewHolder(view);
    }


    /**
     * Removes each selected entry by equals, empties the selection and saves, without notifying.
     * FavoritesView calls setEditMode(false) right after, and its notifyDataSetChanged redraws the
     * grid.
     */
    public void removeSelectedItems() {
        if(selectedItems.size()>0) {
            for(int i=0; i<selectedItems.size(); i++) {
                BookmarkEntry entryToRemove = selectedItems.get(i);
                bookmarks.remove(entryToRemove);
            }
            selectedItems.clear();
            BookmarksManager.getInstance().saveBookmarks(bookmarks, context);
        }
    }

    /**
     * A full rebind is needed because check icon visibility, images and click behavior are all
     * decided in onBindViewHolder from editMode.
     */
    public void setEditMode(boolean value) {
        editMode = value;
        notifyDataSetChanged();
    }
}

// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview, not on Maven Central)
// com.yarolegovich.discretescrollview.DiscreteScrollView: a RecyclerView that lays items out in a row, snaps the
// nearest item to the centre, runs the item transformer on every scroll, and tells its listeners which item is
// current.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        /** viewHolder is null when the adapter has no items (adapterPosition is then NO_POSITION). */
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private LinearLayoutManager layoutManager;
    private DiscreteScrollItemTransformer itemTransformer;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        super(context);
        init();
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        super.setLayoutManager(layoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) updateCurrentItem();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (centreEdgeItems()) return; // laid out again with the new padding
        if (pendingPosition != NO_POSITION && getChildCount() > 0) {
            int position = pendingPosition;
            pendingPosition = NO_POSITION;
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
        applyItemTransformation();
        post(new Runnable() {
            @Override
            public void run() {
                updateCurrentItem();
            }
        });
    }

    /** Pads the row so that the first and last items can stand in the centre too. True when the padding changed. */
    private boolean centreEdgeItems() {
        if (getChildCount() == 0) return false;
        View child = getChildAt(0);
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        int size = horizontal ? child.getWidth() : child.getHeight();
        int space = horizontal ? getWidth() : getHeight();
        final int pad = Math.max(0, (space - size) / 2);
        boolean differs = horizontal ? (getPaddingLeft() != pad || getPaddingRight() != pad) : (getPaddingTop() != pad || getPaddingBottom() != pad);
        if (!differs) return false;
        // Padding set during a layout pass would not lay the row out again; the next pass does.
        post(new Runnable() {
            @Override
            public void run() {
                if (layoutManager.getOrientation() == HORIZONTAL) setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                else setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                // Keep the current (or first) item in the centre.
                int target = pendingPosition != NO_POSITION ? pendingPosition : currentPosition != NO_POSITION ? currentPosition : 0;
                pendingPosition = NO_POSITION;
                layoutManager.scrollToPositionWithOffset(target, 0);
            }
        });
        return true;
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) return;
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        float centre = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float size = horizontal ? child.getWidth() : child.getHeight();
            float position = size == 0 ? 0 : (childCentre - centre) / size;
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateCurrentItem() {
        if (isLayoutRequested()) return; // the coming layout reports it
        int position = NO_POSITION;
        View snap = snapHelper.findSnapView(layoutManager);
        if (snap != null) position = getChildAdapterPosition(snap);
        if (position == currentPosition) return;
        currentPosition = position;
        ViewHolder holder = position == NO_POSITION ? null : findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    /** How many items beyond the visible ones are kept laid out. */
    public void setOffscreenItems(int items) {
        // This stub sets RecyclerView's item view cache size, which keeps only detached views for
        // reuse, unlike DiscreteScrollView, where this many items beyond the visible ones are laid
        // out.
        setItemViewCacheSize(items);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyItemTransformation();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    /** Puts the item at position in the centre. */
    @Override
    public void scrollToPosition(int position) {
        if (getChildCount() == 0) {
            pendingPosition = position;
            super.scrollToPosition(position);
            return;
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}

/*
 * Pads every RecyclerView item with equal left and right spacing and a bottom gap, leaving the top
 * offset as the base class set it.
 */
package ralsavex;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private long sideSpacing;
    private int bottomSpacing;

    public ItemSpacingDecoration(long sideSpacing, int bottomSpacing) {
        this.sideSpacing = sideSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The long spacing is cast to int, so values beyond the int range wrap instead of being
        // clamped.
        outRect.left = (int) sideSpacing;
        outRect.right = (int) sideSpacing;
        outRect.bottom = bottomSpacing;
    }
}

/*
 * Gives RecyclerView items spacing: on the left for the first two laid-out positions, on the right
 * for the last adapter item, and alternately on the top or bottom by position parity, which suits
 * a two-row grid.
 */
package ui.qob;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        int verticalPos = parent.getChildLayoutPosition(view);
        if (verticalPos < 2) {
            outRect.left = spacing;
        }
        if (itemPosition == itemCount - 1) {
            outRect.right = spacing;
        }

        // Example: positions 0, 2 and 4 get space above, while 1, 3 and 5 get space below.
        if (itemPosition % 2 == 0) {
            outRect.top = spacing;
        } else {
            outRect.bottom = spacing;
        }
    }
}

/*
 * Callback through which code can ask for a drag to start on a given ViewHolder.
 */
package ralsavex;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}

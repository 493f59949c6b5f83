package ralsavex;

/**
 * Lets a ViewHolder react when a touch gesture selects it and later clears it.
 */
public interface ItemTouchViewHolder {

    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper} has
     * determined that this ViewHolder has been selected.
     */
    void onItemSelected();

    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper} has
     * determined that this ViewHolder has been cleared.
     */
    void onItemClear();
}

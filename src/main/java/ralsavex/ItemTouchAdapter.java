package ralsavex;

/**
 * Receives drag and swipe results from RalsaVexTouchCallback, which passes the adapter
 * positions taken from the gesture's ViewHolders.
 */
public interface ItemTouchAdapter {

    /**
     * Method called when an Item is dismissed.
     * @param position Position of the item.
     */
    void onItemDismiss(int position);

    /**
     * Method called when an Item has been dragged and changed its position.
     * @param fromPosition Start position.
     * @param toPosition Final position.
     * @return True if the item was moved to the new adapter position.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}

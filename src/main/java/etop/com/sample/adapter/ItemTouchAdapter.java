package etop.com.sample.adapter;

/**
 * Implemented by an adapter whose rows can be moved or dismissed through an ItemTouchHelper.
 */
public interface ItemTouchAdapter {

    /**
     * Called each time a dragged row passes over another one.
     *
     * @return true if the row was moved to toPosition
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when the row at position has been swiped away.
     */
    void onItemDismiss(int position);
}

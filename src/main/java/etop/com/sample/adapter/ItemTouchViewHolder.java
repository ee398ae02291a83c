package etop.com.sample.adapter;

/**
 * Implemented by a view holder that shows when its row is being dragged.
 */
public interface ItemTouchViewHolder {

    /**
     * Called when the row is picked up.
     */
    void onItemSelected();

    /**
     * Called when the row is dropped, so the selected look can be removed.
     */
    void onItemClear();
}

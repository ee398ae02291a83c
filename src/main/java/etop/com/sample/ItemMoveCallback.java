/*
 * Passes each drag step to an ItemTouchAdapter and tells rows that implement ItemTouchViewHolder
 * when they are picked up and when they are let go, so they can change their look. Whether a move
 * really happened is decided by the adapter's return value from onItemMove.
 */
package etop.com.sample;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import etop.com.sample.adapter.ItemTouchAdapter;
import etop.com.sample.adapter.ItemTouchViewHolder;

/**
 * ItemTouchHelper callback for reordering rows up and down. Drags are started by the adapter
 * through its drag handle, so a long press does not start one, and rows cannot be swiped away.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemMoveCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Called again and again as the dragged row passes others. Dragging row 2 above row 1
        // calls onItemMove(2, 1); returning true lets ItemTouchHelper carry on from the new
        // position.
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A drag ending arrives here as the idle state, which is skipped. The instanceof test also
        // rejects a null holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs once the drag and its settle animation are over. The row is told to clear only
        // after super has reset its view.
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}

package etop.com.sample.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Lets an adapter ask its host to start dragging a row, for example when its drag handle is
 * pressed.
 */
public interface OnDragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

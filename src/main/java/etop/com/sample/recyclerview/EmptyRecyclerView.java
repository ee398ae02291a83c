package etop.com.sample.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * RecyclerView that swaps itself for an empty view when its adapter has no items. The header view
 * (the sort bar of the explorer) is hidden together with the list.
 */
public class EmptyRecyclerView extends RecyclerView {

    private LinearLayout emptyView;
    private LinearLayout headerView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    /**
     * emptyView is shown instead of this list and headerView while the adapter is empty.
     */
    public void setEmptyView(LinearLayout emptyView, LinearLayout headerView) {
        this.emptyView = emptyView;
        this.headerView = headerView;
        updateEmptyView();
    }

    /**
     * Without an adapter nothing is changed, so a list hidden by its owner stays hidden.
     */
    private void updateEmptyView() {
        Adapter<?> adapter = getAdapter();
        if (emptyView == null || adapter == null) {
            return;
        }
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        if (headerView != null) {
            headerView.setVisibility(empty ? GONE : VISIBLE);
        }
        setVisibility(empty ? GONE : VISIBLE);
    }
}

/*
 * Keeps a separate empty view's visibility in step with the adapter's item count. An observer on
 * the current adapter calls updateEmptyView after full changes, inserts and removes, and
 * setAdapter and setEmptyView call it directly. Each setAdapter moves the observer from the old
 * adapter to the new one.
 */
package garratro.turboeditor.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows its empty view while the adapter has no rows (or there is no adapter).
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Range changes and moves leave the count as it was, so these three callbacks are the ones
     * that can change emptiness.
     */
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
        // Unregisters from the old adapter first, so that adapter no longer toggles this view's
        // empty view.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Does nothing until an empty view is set; with no adapter, the empty view counts as
        // shown.
        if (emptyView != null)
            ViewUtils.setVisible(emptyView, getAdapter() == null || getAdapter().getItemCount() == 0);
    }
}

/*
 * A RecyclerView that switches between itself and an optional empty view based on the adapter's
 * item count, and gives subclasses a hook when the data changes. An observer registered on the
 * current adapter re-checks the count on full changes, inserts and removals, then calls
 * onEmptyStateChanged. setAdapter moves that observer from the old adapter to the new one.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表无数据时的展示
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only full changes, inserts and removals are handled; other adapter notifications leave both
     * views as they are.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                    // Called after every handled change, even when the empty state did not
                    // actually flip.
                    onEmptyStateChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyView();
                    onEmptyStateChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyView();
                    onEmptyStateChanged();
                }
            };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            // With no adapter or no empty view nothing changes; a count of 0 shows the empty view
            // and sets the list to GONE, and any other count does the reverse.
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    /**
     * A hook for subclasses, called after each handled data change; it does nothing here.
     */
    protected void onEmptyStateChanged() {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregistering from the old adapter stops it from driving this view's visibility after it
        // is replaced.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}

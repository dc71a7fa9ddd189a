/*
 * Stand-in for the unserved recyclerviewtools library: asks its Listener for more items when a
 * scroll brings the list's last items into view.
 */
package com.eyeem.recyclerviewtools;

import android.support.v7.widget.RecyclerView;

public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many positions before the end count as near it.
     */
    private static final int THRESHOLD = 3;

    public interface Listener {
        void onLoadMore(RecyclerView recyclerView);
    }

    private final Listener listener;

    public LoadMoreOnScrollListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            last = Math.max(last, recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
        }
        if (last != RecyclerView.NO_POSITION && last >= adapter.getItemCount() - 1 - THRESHOLD) {
            listener.onLoadMore(recyclerView);
        }
    }
}

/*
 * Stand-in for the unserved recyclerviewtools library: wraps an adapter and shows header views
 * before its items and footer views after them, each spanning a whole grid row.
 */
package com.eyeem.recyclerviewtools.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header n has view type HEADER_TYPE - n and footer n FOOTER_TYPE + n, below any inner type.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE / 2;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter wrapped;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public WrapAdapter(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
    }

    public void addHeader(View header) {
        headers.add(header);
    }

    public void addFooter(View footer) {
        footers.add(footer);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    private boolean isWrapped(int position) {
        return position >= headers.size() && position < headers.size() + wrapped.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + wrapped.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE - position;
        }
        if (isWrapped(position)) {
            return wrapped.getItemViewType(position - headers.size());
        }
        return FOOTER_TYPE + (position - headers.size() - wrapped.getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - FOOTER_TYPE));
        }
        if (viewType <= HEADER_TYPE && viewType > HEADER_TYPE - headers.size()) {
            return new FixedViewHolder(headers.get(HEADER_TYPE - viewType));
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FixedViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        wrapped.onBindViewHolder(holder, position - headers.size(), payloads);
    }

    /**
     * Headers and footers take the whole row; wrapped items one span each.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(int spanCount) {
        return createSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup(), spanCount);
    }

    /**
     * Headers and footers take the whole row; wrapped items the size the given lookup gives
     * their own position.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final GridLayoutManager.SpanSizeLookup lookup, final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isWrapped(position) ? lookup.getSpanSize(position - headers.size()) : spanCount;
            }
        };
    }

    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}

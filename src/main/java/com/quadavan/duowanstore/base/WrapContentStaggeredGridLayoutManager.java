/*
 * Adds nothing to StaggeredGridLayoutManager; span count and orientation pass straight through to
 * it.
 */
package com.quadavan.duowanstore.base;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * A staggered grid that sizes itself to its items when its RecyclerView wraps its content
 * (RecyclerView's auto-measure does the measuring).
 */
public class WrapContentStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public WrapContentStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}

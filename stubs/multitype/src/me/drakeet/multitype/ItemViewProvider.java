/*
 * Stand-in: multitype 2.x's ItemViewProvider is not served by any registry. This hands it on to
 * multitype 3.1.0's ItemViewBinder, which has the same two abstract methods.
 */
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;

public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {
}

/*
 * Paging contract: one page's items, whether another page exists, and the cursor to fetch it.
 */
package com.quadavan.duowanstore.base.model;

import java.util.List;

/**
 * One page of a list answer, as BaseListFragment consumes it.
 */
public interface ResponseItems {
    List getItems();

    boolean hasMore();

    /**
     * The cursor handed to the next onLoadData call.
     */
    String getMorePage();
}

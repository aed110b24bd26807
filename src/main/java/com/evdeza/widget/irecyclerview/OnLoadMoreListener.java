/*
 * Single-method callback interface; onLoadMore takes no arguments and returns nothing.
 */
package com.evdeza.widget.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}

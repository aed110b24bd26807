/*
 * Single-method callback interface; onRefresh takes no arguments and returns nothing.
 */
package com.evdeza.widget.irecyclerview;

public interface OnRefreshListener {

    void onRefresh();

}

/*
 * RecyclerView subclass that adds no behaviour of its own; each constructor passes its arguments
 * straight to the matching superclass constructor.
 */
package com.evdeza.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 充值方式列表用的 RecyclerView，带 XML 布局所需的构造方法。
 */
public class BounceRecyclerView extends RecyclerView {
    public BounceRecyclerView(Context context) {
        super(context);
    }

    public BounceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

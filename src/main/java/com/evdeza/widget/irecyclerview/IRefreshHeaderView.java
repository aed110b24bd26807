/*
 * A RelativeLayout that shows a fixed inflated layout as a refresh header and takes every
 * RefreshTrigger callback without reacting to any.
 */
package com.evdeza.widget.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evdeza.activity.R;

public class IRefreshHeaderView extends RelativeLayout implements RefreshTrigger {
    public IRefreshHeaderView(Context context) {
        this(context, null);
    }

    public IRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two shorter constructors chain here with null attrs and style 0, so every path
        // inflates layout_refresh_footer.
        inflate(context, R.layout.layout_refresh_footer, this);
    }


    /**
     * All six trigger callbacks are empty, so the view's look stays the same through drag, refresh
     * and reset.
     */
    @Override
    public void onStart(boolean automatic, int headerHeight, int finalHeight) {

    }

    @Override
    public void onMove(boolean finished, boolean automatic, int moved) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

    }
}

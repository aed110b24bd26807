package com.evdeza.widget.irecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * RecyclerView with a pull-to-refresh header row (position 0) and a load-more footer row (the
 * last position) around the adapter given to setIAdapter, so adapter position p is row p + 1.
 */
public class IRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;
    private FrameLayout mRefreshHeaderContainer;
    private FrameLayout mLoadMoreFooterContainer;
    private View mRefreshHeaderView;
    private View mLoadMoreFooterView;
    private boolean mRefreshEnabled;
    private boolean mLoadMoreEnabled;
    private boolean mRefreshing;
    private boolean mPulling;
    /**
     * Whether the footer row was on screen at the last scroll callback (cleared when items are
     * added); load-more fires only when it comes into view.
     */
    private boolean mFooterShown;
    private float mDownY;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeaderContainer = newContainer();
        mLoadMoreFooterContainer = newContainer();
        // At least 1px: a 0-high last row never counts as visible, so scroll estimates (ActUtil.isSlideToBottom)
        // would never see the bottom reached.
        mLoadMoreFooterContainer.setMinimumHeight(1);
        // The header row has no height until pulled or refreshing.
        setHeaderHeight(0);
    }

    private FrameLayout newContainer() {
        FrameLayout f = new FrameLayout(getContext());
        f.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return f;
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter));
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        mLoadMoreFooterContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshHeaderView(View view) {
        mRefreshHeaderView = view;
        mRefreshHeaderContainer.removeAllViews();
        mRefreshHeaderContainer.addView(view);
    }

    public void setLoadMoreFooterView(int layoutRes) {
        setLoadMoreFooterView(LayoutInflater.from(getContext()).inflate(layoutRes, mLoadMoreFooterContainer, false));
    }

    public void setLoadMoreFooterView(View view) {
        mLoadMoreFooterView = view;
        mLoadMoreFooterContainer.removeAllViews();
        mLoadMoreFooterContainer.addView(view);
    }

    public View getLoadMoreFooterView() {
        return mLoadMoreFooterView;
    }

    /**
     * true shows the header and calls the refresh listener (once, until set back to false); false
     * hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        RefreshTrigger trigger = trigger();
        if (refreshing) {
            if (!mRefreshEnabled || mRefreshing) {
                return;
            }
            mRefreshing = true;
            setHeaderHeight(LayoutParams.WRAP_CONTENT);
            if (trigger != null) trigger.onRefresh();
            if (mOnRefreshListener != null) mOnRefreshListener.onRefresh();
        } else {
            mRefreshing = false;
            setHeaderHeight(0);
            if (trigger != null) {
                trigger.onComplete();
                trigger.onReset();
            }
        }
    }

    private RefreshTrigger trigger() {
        return mRefreshHeaderView instanceof RefreshTrigger ? (RefreshTrigger) mRefreshHeaderView : null;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshHeaderContainer.getLayoutParams();
        lp.height = height;
        mRefreshHeaderContainer.setLayoutParams(lp);
    }

    /**
     * Pull distance needed to refresh: the header's height, at least 50dp.
     */
    private int headerHeight() {
        int h = 0;
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = mRefreshHeaderView.getMeasuredHeight();
        }
        return Math.max(h, (int) (50 * getResources().getDisplayMetrics().density));
    }

    /**
     * The header row is laid out at the top, so the first item is fully visible.
     */
    private boolean atTop() {
        return mRefreshHeaderContainer.getParent() != null && mRefreshHeaderContainer.getTop() >= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Recorded here because a child may take the DOWN before this view intercepts the drag.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * A drag down while the list is at its top pulls the header open by half the finger's way;
     * released past headerHeight() it refreshes, otherwise it closes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        RefreshTrigger trigger = trigger();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int moved = (int) (e.getY() - mDownY) / 2;
                if (mRefreshEnabled && !mRefreshing && (mPulling || (moved > 0 && atTop()))) {
                    if (!mPulling) {
                        mPulling = true;
                        if (trigger != null) trigger.onStart(false, headerHeight(), headerHeight());
                    }
                    setHeaderHeight(Math.max(moved, 0));
                    if (trigger != null) trigger.onMove(false, false, moved);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (trigger != null) trigger.onRelease();
                    if (mRefreshHeaderContainer.getLayoutParams().height >= headerHeight()) {
                        setRefreshing(true);
                    } else {
                        setHeaderHeight(0);
                    }
                    // Ends the list's own drag state.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        boolean shown = getChildCount() > 0
                && getChildAdapterPosition(getChildAt(getChildCount() - 1)) == count - 1;
        // Only with items: the empty list's first layout shows the footer before page 1 arrives.
        if (shown && !mFooterShown && count > 2 && mLoadMoreEnabled && mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
        mFooterShown = shown;
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapperAdapter(Adapter adapter) {
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mFooterShown = false;
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    mFooterShown = false;
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH_HEADER;
            if (position == getItemCount() - 1) return TYPE_LOAD_MORE_FOOTER;
            return mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) return new ViewHolder(mRefreshHeaderContainer) {
            };
            if (viewType == TYPE_LOAD_MORE_FOOTER) return new ViewHolder(mLoadMoreFooterContainer) {
            };
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0 && position < getItemCount() - 1) {
                mAdapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}

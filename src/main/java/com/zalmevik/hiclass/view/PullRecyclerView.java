/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and turns two gestures into listener calls. A pull
 * at the top calls onPullRefresh. A downward scroll that shows the last row calls onLoadMore and
 * shows the adapter's load-more footer. Each state lasts until the caller ends it with stopRefresh
 * or stopLoadMore, and no load more starts while one is running or while a refresh spins. The
 * load-done tip is re-evaluated whenever the adapter or either flag changes, so setters may be
 * called in any order.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView in a SwipeRefreshLayout: pulling down at the top asks for a refresh, scrolling
 * down to the last row asks for the next page while load more is on. stopRefresh/stopLoadMore end
 * those states; with load more off, the adapter's load-done tip shows under the last row.
 */
public class PullRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<?> mAdapter;
    private OnRecyclerRefreshListener mListener;
    private boolean mLoadMoreEnabled;
    private boolean mLoadDoneTipEnabled;
    private int mLoadDoneTipRes;
    private boolean mIsLoadingMore;

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pull-to-refresh stays off until enablePullRefresh(true) is called.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onPullRefresh();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling (dy > 0) can trigger load more; a call with dy of 0 or
                // upward scrolling is ignored.
                if (dy > 0 && isAtLastRow()) {
                    startLoadMore();
                }
            }
        });
    }

    private boolean isAtLastRow() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // Needs a LinearLayoutManager (or a subclass) and a non-empty adapter; with 20 rows it is
        // true once the last visible position reaches 19, and an empty list is never at its last
        // row.
        return lm instanceof LinearLayoutManager && mAdapter != null && mAdapter.getItemCount() > 0
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1;
    }

    private void startLoadMore() {
        // mIsLoadingMore keeps repeated scroll events from firing onLoadMore again before
        // stopLoadMore; mAdapter is non-null here because isAtLastRow checked it.
        if (!mLoadMoreEnabled || mIsLoadingMore || mSwipeRefreshLayout.isRefreshing() || mListener == null) {
            return;
        }
        mIsLoadingMore = true;
        mAdapter.showLoadMoreFooter(true);
        mListener.onLoadMore();
    }

    public void setmLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setmAdapter(BaseRecyclerAdapter<?> adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        // Applies load-done tip settings that were made before an adapter existed.
        updateLoadDoneTip();
    }

    public void setColorSchemeResources(int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void enablePullRefresh(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void enableLoadMore(boolean enable) {
        mLoadMoreEnabled = enable;
        updateLoadDoneTip();
    }

    public void enableLoadDoneTip(boolean enable, int tipRes) {
        mLoadDoneTipEnabled = enable;
        mLoadDoneTipRes = tipRes;
        updateLoadDoneTip();
    }

    private void updateLoadDoneTip() {
        if (mAdapter != null) {
            // The tip shows only when it is enabled and load more is off; for example,
            // enableLoadDoneTip(true, res) followed by enableLoadMore(false) shows it under the
            // last row.
            mAdapter.showLoadDoneTip(mLoadDoneTipEnabled && !mLoadMoreEnabled, mLoadDoneTipRes);
        }
    }

    public void setOnRecyclerRefreshListener(OnRecyclerRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The caller calls this after handling onPullRefresh; until then the spinner keeps running and
     * load more is blocked.
     */
    public void stopRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void stopLoadMore() {
        // Clearing the flag lets the next scroll to the last row ask for another page.
        mIsLoadingMore = false;
        if (mAdapter != null) {
            mAdapter.showLoadMoreFooter(false);
        }
    }

    public interface OnRecyclerRefreshListener {
        void onPullRefresh();

        void onLoadMore();
    }
}

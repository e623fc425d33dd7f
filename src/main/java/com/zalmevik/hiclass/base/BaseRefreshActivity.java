/*
 * Base for paged list screens. super.onCreate runs first, so the layout is in place before the
 * refresh layout and RecyclerView are looked up by the subclass's ids. Once they are found, they
 * are configured, and the subclass's adapter is attached. A pull-to-refresh resets paging, empties
 * the list, clears any no-more-data state and then calls onRefreshCallBack; load-more calls
 * onLoadMoreCallBack. Subclasses call stopLoading when a load ends.
 */
package com.zalmevik.hiclass.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRefreshActivity<DATA> extends BaseToolBarActivity {
    /**
     * Paging state for subclasses. onRefresh resets only mPageIndex to 0, and load-more leaves all
     * of these to onLoadMoreCallBack to advance.
     */
    protected String mLastId;
    protected int mPageIndex = 0;
    protected Integer mPageSize = 10;
    protected List<DATA> mDataList = new ArrayList<>();
    protected BaseQuickAdapter<DATA, BaseViewHolder> mCommonAdapter;

    protected RecyclerView mDataRecyclerView;
    protected SmartRefreshLayout mSmartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSmartRefreshLayout = f(getRefreshId());
        mDataRecyclerView = f(getRecyclerViewId());
        // Either view id may be absent from the layout, so each setup step checks for null.
        if (null != mDataRecyclerView){
            mDataRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            if(isAddDivider()){
                mDataRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
            }
        }
        initRefresh();
        initAdapter();
    }

    private void initAdapter() {
        mCommonAdapter = buildAdapter();
        if (mCommonAdapter != null) {
            // 0 means no empty view. The view is inflated against the RecyclerView for its layout
            // params but is not attached to it; the adapter shows it when the data is empty.
            if (getEmptyViewId() != 0) {
                mCommonAdapter.setEmptyView(LayoutInflater.from(this)
                        .inflate(getEmptyViewId(), mDataRecyclerView, false));
            }
            if (mDataRecyclerView != null) {
                mDataRecyclerView.setAdapter(mCommonAdapter);
            }
        }
    }

    private void initRefresh() {
        if (mSmartRefreshLayout == null) return;
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setEnableRefresh(getEnableRefresh());
        mSmartRefreshLayout.setEnableLoadMore(getEnableLoadMore());
        // Auto load-more near the list end follows the same subclass flag as manual load-more.
        mSmartRefreshLayout.setEnableAutoLoadMore(getEnableLoadMore());
        mSmartRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener(){
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                onLoadMoreCallBack();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting the page index, clearing the list and refreshing the adapter all
                // happen before the callback, so the subclass always reloads from page 0 into an
                // empty list. resetNoMoreData lets load-more work again after an earlier
                // end-of-data state.
                mPageIndex = 0;
                mDataList.clear();
                mCommonAdapter.notifyDataSetChanged();
                mSmartRefreshLayout.resetNoMoreData();
                onRefreshCallBack();
            }
        });
    }

    @Override
    protected void initData() {

    }

    protected abstract int getRefreshId();

    protected abstract int getRecyclerViewId();

    protected abstract int getEmptyViewId();

    protected abstract boolean getEnableRefresh();

    protected abstract boolean getEnableLoadMore();

    protected abstract boolean isAddDivider();

    protected abstract BaseQuickAdapter<DATA, BaseViewHolder> buildAdapter();

    protected abstract void onRefreshCallBack();

    protected abstract void onLoadMoreCallBack();

    /**
     * Ends the pull-to-refresh indicator, if there is one, and queues the hide of the loading
     * dialog.
     */
    protected void stopLoading() {
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishRefresh();
        }
        hideLoading();
    }
}

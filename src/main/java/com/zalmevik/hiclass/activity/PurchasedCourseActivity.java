/*
 * Lists purchased courses twenty per page, with pull-to-refresh and automatic load-more. onRefresh
 * and onLoadMore set mPage and call getData. getData sets mIsGettingData, and showData clears it
 * after the response, so any trigger that arrives while a request is in flight is dropped. Page 1
 * replaces the list, and later pages append to it.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.PurchasedCourseListAdapter;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.PurchasedCourseListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PurchasedCourseActivity extends BaseStatusBarActivity {

    private CommonTitleWhiteView mCtContent;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContainer;
    private PurchasedCourseListAdapter mAdapter;

    /**
     * The list given to the adapter. getData edits it in place, and showData then notifies the
     * adapter.
     */
    private List<PurchasedCourseListResult.PurchasedCourse> mList = new ArrayList<>();

    private int mPage = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Size of the last non-null page received. A value below PAGE_SIZE marks the end of the data.
     */
    private int mCurrentPageSize;
    private boolean mIsGettingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchased_course);
        mCtContent = findViewById(R.id.ct_content);
        mCtContent.setTitle(R.string.buy_kld);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener(){
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                PurchasedCourseActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                PurchasedCourseActivity.this.onLoadMore();
            }
        });
        mRvContainer = findViewById(R.id.rv_container);
        mAdapter = new PurchasedCourseListAdapter(mList);
        mRvContainer.setLayoutManager(new LinearLayoutManager(this));
        mRvContainer.setAdapter(mAdapter);
        // This first request sets mIsGettingData, so the onRefresh from the first onResume returns
        // early if the response has not arrived yet.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRefreshLayout != null) {
            onRefresh();
        }
    }

    public void onRefresh() {
        if (mIsGettingData) {
            return;
        }
        mPage = 1;
        // Clears any end-of-data state so load-more works again after a refresh.
        mRefreshLayout.resetNoMoreData();
        getData();
    }

    public void onLoadMore() {
        if (mIsGettingData) {
            return;
        }
        // The page number is advanced before the request. fail steps it back, so the same page is
        // requested on the next attempt.
        mPage++;
        getData();
    }

    private void getData() {
        mIsGettingData = true;
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getPurchasedCourse(this, mPage, PAGE_SIZE,
                new RequestUtil.RequestCallback<List<PurchasedCourseListResult.PurchasedCourse>>() {
            @Override
            public void success(List<PurchasedCourseListResult.PurchasedCourse> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // A null result leaves both the list and mCurrentPageSize as they were, but the
                // refresh or load still finishes.
                if (result != null) {
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(result);
                    mCurrentPageSize = result.size();
                }
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // showData runs before the rollback, so it still sees the failed page number and
                // the previous page's size.
                showData();
                if (mPage > 1) {
                    mPage--;
                }
            }
        });
    }

    private void showData() {
        // Clearing the flag here re-enables refresh and load-more after every response, whether it
        // succeeded or failed.
        mIsGettingData = false;
        // Page 1 always ends as a refresh. For example, 45 courses arrive in pages of 20, 20 and
        // 5, so page 3 sets the no-more-data state.
        if (mPage == 1) {
            mRefreshLayout.finishRefresh();
        } else if (mCurrentPageSize < PAGE_SIZE) {
            // A short page means the last page was reached
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadMore();
        }
        mAdapter.notifyDataSetChanged();
    }
}

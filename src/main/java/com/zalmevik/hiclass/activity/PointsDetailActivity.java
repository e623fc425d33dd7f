/*
 * Shows a paged list of points log entries with pull-to-refresh and load-more. mPage is the
 * zero-based page index with a page size of 20. Refresh resets it to 0 and clears the list when
 * the reply arrives, and load-more advances it. A failed load steps the index back so the same
 * page is asked for again. After each reply the empty layout or the list is shown, depending on
 * whether any rows exist.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.PointsDetailAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.PointsTaskLogListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 我的->我的学点->学点明细
 */
public class PointsDetailActivity extends BaseCompatActivity {

    private RecyclerView mRvContent;
    private SmartRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLlManager;
    /**
     * The adapter holds this same list, so rows are changed in place and the adapter is told
     * through notifyDataSetChanged.
     */
    private final List<PointsTaskLogListResult.DataBean.ListBean> mList = new ArrayList<>();
    private PointsDetailAdapter mAdapter;
    private LinearLayout mLinearEmpty;//空布局
    private int mPage = 0;
    private CommonTitleWhiteView mCtContent;


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_detail);
        mCtContent=findViewById(R.id.ct_content_points_detail);
        mRefreshLayout = findViewById(R.id.refreshLayout_points_detail);
        mRvContent = findViewById(R.id.rv_content_points_detail);
        mCtContent.setTitle(R.string.points_detail);


        mLinearEmpty = findViewById(R.id.ll_page_empty);
        mLlManager = new LinearLayoutManager(this);
        mRvContent.setLayoutManager(mLlManager);
        mAdapter = new PointsDetailAdapter(this, mList);
        mRvContent.setAdapter(mAdapter);

        // Forwards the layout's gestures to the activity's own onRefresh and onLoadMore.
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                PointsDetailActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                PointsDetailActivity.this.onLoadMore();
            }
        });
        // The first load uses page 0.
        loadData();
    }

    /**
     * 获取数据
     */
    public void loadData() {
        // Network start and end times are recorded around every request, whether it succeeds or
        // fails.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getPointsLogList(this, mPage, 20,
                new RequestUtil.RequestCallback<PointsTaskLogListResult.DataBean>() {
                    @Override
                    public void success(PointsTaskLogListResult.DataBean result) {
                        //有数据则展示，无数据则显示空布局
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Old rows are cleared only once the page-0 reply arrives, so they stay
                        // visible while the refresh runs.
                        if (mPage == 0) {
                            mList.clear();
                        }
                        if (result != null && result.getList() != null && result.getList().size() > 0) {
                            mList.addAll(result.getList());
                            // A short page, for example 7 rows, means the server has no more, so
                            // load-more is switched off. An empty page skips this branch.
                            if (result.getList().size() < 20) {
                                if (mRefreshLayout != null) {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        }
                        if (mList != null && mList.size() > 0) {
                            mLinearEmpty.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLinearEmpty.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                        }
                        showData();
                    }

                    @Override
                    public void fail(int errorCode, String msg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Rolls back the increment from onLoadMore: if page 2 fails, mPage returns
                        // to 1, so the next load-more asks for page 2 again.
                        if (mPage > 0) {
                            mPage--;
                        }
                        if (mList != null && mList.size() > 0) {
                            mLinearEmpty.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLinearEmpty.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                        }
                        showData();
                    }
                });

    }

    /**
     * Ends both the refresh and the load-more indicator, whichever one started the request.
     */
    private void showData() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.notifyDataSetChanged();

    }

    public void onRefresh() {
        // Turns load-more back on after an earlier short page switched it off.
        mRefreshLayout.resetNoMoreData();
        mPage = 0;
        loadData();
    }

    public void onLoadMore() {
        mPage++;
        loadData();
    }

}

/*
 * Shows the training sessions available to apply for under one id, as a pull-to-refresh list. The
 * static start method stores the id and launches the screen. onCreate wires the RecyclerView to an
 * adapter that shares mList, then runs the first getData. Each later pull runs onRefresh and then
 * getData again. Both request callbacks end in showContent, which closes the refresh and loading
 * states whatever the outcome.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.TrainingScheduleToApplyAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ApplyTrainingArrangementsResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TrainingScheduleToApplyActivity extends BaseCompatActivity {

    private CommonTitleWhiteView mCtContent;

    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRvContent;

    private TrainingScheduleToApplyAdapter mAdapter;

    private ArrayList<ApplyTrainingArrangementsResult.Course> mList = new ArrayList<>();

    /**
     * Written by start before the launch and read by every getData call instead of an Intent
     * extra, so all instances share it and the most recent start call decides which id is fetched.
     */
    private static long sId;

    public static void start(Context context, long id) {
        sId = id;
        context.startActivity(new Intent(context, TrainingScheduleToApplyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_title_list);
        mCtContent = findViewById(R.id.ct_content);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvContent = findViewById(R.id.rv_content);

        mCtContent.setTitle(R.string.training_schedule);

        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same ArrayList instance that getData clears and refills, so the
        // adapter never needs to be handed new data.
        mAdapter = new TrainingScheduleToApplyAdapter(mList);
        mRvContent.setAdapter(mAdapter);

        // A pull first runs the base listener's onRefresh, then the activity's onRefresh, which
        // resets the no-more-data flag before fetching again.
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                TrainingScheduleToApplyActivity.this.onRefresh();
            }
        });
        // Each request returns the whole list at once, so paging is turned off and only refresh is
        // used.
        mRefreshLayout.setEnableLoadMore(false);

        getData();
    }

    private void getData() {
        // Tag FUNC_PAGE_REFRESH must match the end tag in both callbacks so the reporter pairs the
        // timings.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getApplyArrangements(this,
                sId, new RequestUtil.RequestCallback<List<ApplyTrainingArrangementsResult.Course>>() {
                    @Override
                    public void success(List<ApplyTrainingArrangementsResult.Course> result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Each success rebuilds the list from scratch, so a refresh never appends
                        // to earlier results.
                        mList.clear();
                        // An empty result marks the layout as having no more data; onRefresh
                        // undoes this mark before the next request.
                        if (result.isEmpty()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mList.addAll(result);
                        showContent();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // On failure mList is left unchanged, so earlier results stay visible;
                        // only the loading states are closed.
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        showContent();
                    }
                });
    }

    /**
     * The common last step of both callbacks: it stops the refresh animation and tells the adapter
     * that loading is over, so it stops showing its loading state.
     */
    private void showContent() {
        mRefreshLayout.finishRefresh();
        mAdapter.finishLoading();
    }

    public void onRefresh() {
        mRefreshLayout.resetNoMoreData();
        getData();
    }


}

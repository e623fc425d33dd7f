/*
 * Pages through live lessons filtered by a status and a source, with pull-to-refresh and
 * load-more. mPage is a zero-based page counter: refresh resets it to 0, load-more increments it
 * before the request, and a failed or empty response on a later page decrements it again.
 * Responses replace mList on page 0 and are appended otherwise. mList is the same list passed to
 * LiveAdapter. Load-more is closed once the list holds the server's total count.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.LiveAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.LiveListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

/**
 * 直播列表界面
 */
public class LiveListFragment extends Fragment {

    private RecyclerView mRvContent;
    private SmartRefreshLayout mRefreshLayout;

    private LiveAdapter mAdapter;
    /**
     * The status and source filters are sent with every request and also given to the adapter.
     */
    private int mStatus;
    private ArrayList<LiveListResult.LiveLesson> mList = new ArrayList<>();
    /**
     * Zero-based; only a successful response leaves an incremented value in place.
     */
    private int mPage = 0;
    private int mSource = 1;
    private String mTab = "";

    /**
     * The values are kept both in fields and in arguments; a fragment rebuilt by the system gets
     * only the arguments, which onCreateView reads back.
     */
    public static LiveListFragment getInstance(int status, int source) {
        LiveListFragment liveListFragment = new LiveListFragment();
        liveListFragment.mStatus = status;
        liveListFragment.mSource = source;
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putInt("source", source);
        liveListFragment.setArguments(args);
        return liveListFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key falls back to the value already in the field.
            mStatus = getArguments().getInt("status", mStatus);
            mSource = getArguments().getInt("source", mSource);
        }
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LiveListFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LiveListFragment.this.onLoadMore();
            }
        });
        // The adapter is given mList itself, and loadData changes that same list.
        mAdapter = new LiveAdapter(mList, mStatus, mSource);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts again from page 0 and replaces the list.
        onRefresh();
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Re-arms load-more after an earlier finishLoadMoreWithNoMoreData.
        mRefreshLayout.resetNoMoreData();
        mPage = 0;
        loadData();
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // Incremented before the request; loadData's callbacks roll it back if that page fails.
        mPage++;
        loadData();
    }

    /**
     * 获取列表数据
     */
    private void loadData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getLiveList((Activity) getContext(), mSource, mStatus, mPage, new RequestUtil.RequestCallback<LiveListResult.Data>() {
            @Override
            public void success(@Nullable LiveListResult.Data result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (result != null) {
                    // Only page 0 clears the list; later pages append to it.
                    if (mPage == 0) {
                        mList.clear();
                    }
                    if (result.getLiveLessonList() != null) {
                        mList.addAll(result.getLiveLessonList());
                    }
                    // Example: after two loads the list holds 20 items and totalCount is 20, so
                    // load-more is closed until the next refresh.
                    if (mList.size() >= result.getTotalCount() && mRefreshLayout != null) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else if (mPage > 0) {
                    // A null body on a later page steps back, so the next load-more asks for the
                    // same page again.
                    mPage--;
                }
                showData();
            }

            @Override
            public void fail(int code, @Nullable String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Same rollback as a null body; page 0 stays 0.
                if (mPage > 0) {
                    mPage--;
                }
                showData();
            }
        });
    }

    /**
     * 展示数据
     */
    private void showData() {
        // Stops both the refresh and load-more indicators and tells the adapter loading has ended;
        // nothing is done if the view was never created.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            mAdapter.finishLoading();
        }

    }

}

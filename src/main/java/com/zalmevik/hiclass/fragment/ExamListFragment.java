/*
 * Shows a paged list of exams of one type in a pull-to-refresh list and marks which exams can be
 * joined right now. Each resume, pull-down refresh and automatic load-more goes through
 * getExamListData, whose callback replaces or extends the shared mList and then calls showData.
 * While the fragment is resumed, showData closes the refresh widget's states and calls
 * updateOngoing. updateOngoing recomputes each item's ongoing flag and queues itself again every
 * minute through mHandler, until onPause removes the queued message.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.ExamAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ExamListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Exam List
 */
public class ExamListFragment extends Fragment {
    /**
     * Page numbering starts at 1; a reset to this value makes the next response replace the list
     * rather than append.
     */
    private static int FIRST_PAGE = 1;
    /**
     * A page that returns fewer than 20 items is taken to mean there is no more data.
     */
    private static int PAGE_SIZE = 20;

    /**
     * True only between onResume and onPause; showData does nothing while it is false.
     */
    private boolean mVisible = false;
    private int mType;
    private RecyclerView mRvContent;
    private ArrayList<ExamListResult.ExamItem> mList = new ArrayList<>();
    private ExamAdapter mAdapter;
    /**
     * Page most recently requested: loadMore raises it before sending, and a failed request lowers
     * it back.
     */
    private int mPage = FIRST_PAGE;
    private boolean hasMore;
    private SmartRefreshLayout mRefreshLayout;
    private String mTab = "";

    // Periodically re-evaluates which exams are currently ongoing
    private Handler mHandler = new Handler((msg) -> {
        // Message 2001 is the only one handled; returning false for any other lets the Handler's
        // default handling run.
        if (msg.what == 2001) {
            updateOngoing();
            return true;
        }
        return false;
    });

    /**
     * Type and tab go both into fields and into the arguments Bundle, so a fragment re-created by
     * the system, whose fields start empty, still gets them back in onCreateView.
     */
    public static ExamListFragment getInstance(int type, String tab) {
        ExamListFragment fragment = new ExamListFragment();
        fragment.mType = type;
        fragment.mTab = tab;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mType = args.getInt("type");
            mTab = args.getString("tab");
        }
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                ExamListFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadMore();
            }
        });
        mRefreshLayout.setEnableAutoLoadMore(true);
        mAdapter = new ExamAdapter(mList);
        mAdapter.setTab(mTab);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisible = true;
        // Every resume reloads page one, so returning to the screen always shows fresh data and
        // restarts the minute timer through showData.
        onRefresh();
    }

    @Override
    public void onPause() {
        // Drops the queued minute tick so no update runs while the fragment is paused.
        mHandler.removeMessages(2001);

        mVisible = false;
        super.onPause();
    }

    private void showData() {
        // Results that arrive while paused stay in mList, but the widget and the adapter are not
        // touched.
        if (!mVisible) {
            return;
        }

        mAdapter.finishLoading();
        mRefreshLayout.finishRefresh();
        if (hasMore) {
            mRefreshLayout.finishLoadMore();
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }

        updateOngoing();
    }

    /**
     * Refresh
     */
    public void onRefresh() {
        // A null adapter means the view has not been built yet, so a call before onCreateView does
        // nothing.
        if (mAdapter == null) {
            return;
        }
        mRefreshLayout.resetNoMoreData();
        mPage = FIRST_PAGE;
        getExamListData();
    }

    private void loadMore() {
        if (mAdapter == null) {
            return;
        }

        // The page moves forward before the request; fail moves it back, so the next load-more
        // asks for the same page again.
        ++mPage;
        getExamListData();
    }

    private void getExamListData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        RequestUtil.getInstance().getExamList((Activity) getContext(), mType, mPage, PAGE_SIZE,
                new RequestUtil.RequestCallback<List<ExamListResult.ExamItem>>() {
                    @Override
                    public void success(List<ExamListResult.ExamItem> result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                        mRefreshLayout.finishRefresh();
                        // Page one replaces the list and later pages append. Example: page 1
                        // returns 20 items, so hasMore is true; page 2 returns 7, so hasMore is
                        // false, the list holds 27 and the widget shows no more data.
                        if (mPage == FIRST_PAGE) {
                            mList.clear();
                        }
                        hasMore = result.size() >= PAGE_SIZE;
                        mList.addAll(result);
                        showData();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Undoes the advance made by loadMore; page one stays at one, and the list
                        // keeps what it had.
                        if (mPage > FIRST_PAGE) {
                            --mPage;
                        }
                        showData();
                    }
                });
    }

    private void updateOngoing() {
        // Clearing any queued tick first keeps at most one pending, whether this was called by the
        // handler or by showData.
        mHandler.removeMessages(2001);
        // An empty list is still redrawn but queues no timer.
        if (mList.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Current time in seconds, the unit the join start and end times are compared in.
        long current = UtilTools.getTimeInMillis() / 1000L;
        for (ExamListResult.ExamItem examItem : mList) {
            // The flag is cleared first, so an item that fails any check below ends up not
            // ongoing.
            examItem.setOngoing(false);

            if (examItem.getControlParams() == null || examItem.getBaseInfo() == null) {
                continue;
            }

            if (examItem.getBaseInfo().getExamStatus() != 1) {
                continue;
            }

            // When attempts are limited (allowTimes above zero), an item with times 0 and status
            // other than 1 is skipped.
            if (examItem.getControlParams().getAllowTimes() > 0 &&
                    examItem.getBaseInfo().getTimes() == 0 &&
                    examItem.getBaseInfo().getStatus() != 1) {
                continue;
            }

            // A zero start or end time leaves that side open. Example: start 1000, end 2000;
            // current 1500 passes both checks, current 2001 is skipped.
            if (examItem.getControlParams().getJoinStartTime() > 0 &&
                    current < examItem.getControlParams().getJoinStartTime()) {
                continue;
            }

            if (examItem.getControlParams().getJoinEndTime() > 0 &&
                    current > examItem.getControlParams().getJoinEndTime()) {
                continue;
            }

            examItem.setOngoing(true);
        }

        mAdapter.notifyDataSetChanged();

        // Runs again in 60 seconds so items change state as join windows open or close, with no
        // new request.
        mHandler.sendEmptyMessageDelayed(2001, 60000L);
    }
}

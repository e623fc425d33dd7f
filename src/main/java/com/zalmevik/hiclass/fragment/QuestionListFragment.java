/*
 * Shows a paged list of questions filtered by a status, with pull-to-refresh and load-more. The
 * refresh layout's callbacks route to onRefresh and onLoadMore, which set mPage and call loadData.
 * The response either replaces or extends mList, which the adapter holds by reference, and
 * showData then stops the indicators. onResume refreshes from page 0 each time the fragment
 * resumes.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.QuestionAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.QuestionListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class QuestionListFragment extends Fragment {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;

    /**
     * The same instance is given to the adapter; it is only cleared and appended to, never
     * reassigned.
     */
    private ArrayList<QuestionListResult.Question> mList = new ArrayList<>();
    private QuestionAdapter mAdapter;
    private int mStatus;
    private String mTab = "";
    /**
     * Zero-based page of the last request; a failed load-more steps it back.
     */
    private int mPage = 0;

    public static QuestionListFragment getInstance(int status, String tab) {
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.mStatus = status;
        fragment.mTab = tab;
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putString("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            // Argument values win, falling back to the fields set by getInstance when a key is
            // absent.
            mStatus = getArguments().getInt("status", mStatus);
            mTab = getArguments().getString("tab", mTab);
        }
        View view = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                QuestionListFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                QuestionListFragment.this.onLoadMore();
            }
        });
        mAdapter = new QuestionAdapter(mList);
        mAdapter.setStatus(mStatus);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, reloading page 0 and dropping any later pages loaded before.
        onRefresh();
    }

    public void onRefresh() {
        mPage = 0;
        // Re-enables load-more in case an earlier response marked the end of the data.
        mRefreshLayout.resetNoMoreData();
        loadData();
    }

    public void onLoadMore() {
        mPage++;
        loadData();
    }

    private void loadData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getQuestionList((Activity) getContext(), mStatus, mPage, new RequestUtil.RequestCallback<QuestionListResult.Data>() {
            @Override
            public void success(QuestionListResult.Data result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Page 0 replaces the list while later pages append to it.
                if (mPage == 0) {
                    mList.clear();
                }
                if (result.getQuestionList() != null) {
                    mList.addAll(result.getQuestionList());
                }
                // Paging ends once the accumulated count reaches the total, e.g. total 25 with
                // pages of 10, 10 and 5 stops after the third.
                if (mList.size() >= result.getTotal() && mRefreshLayout != null) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Undoing the increment makes the next load-more request the same page again; a
                // failed refresh stays at page 0.
                if (mPage > 0) {
                    mPage--;
                }
                showData();
            }

        });
    }

    /**
     * Both indicators are finished whichever one started the load.
     */
    private void showData() {
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            mAdapter.finishLoading();
        }
    }
}

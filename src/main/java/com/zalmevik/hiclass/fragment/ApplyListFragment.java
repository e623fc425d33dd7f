/*
 * Shows a paged list of apply entries for one status in a RecyclerView wrapped in a
 * SmartRefreshLayout. onResume and pull-to-refresh reset to page 0, while load-more advances the
 * page. loadData fetches the page through RequestUtil. Its callback replaces or appends into
 * mList, marks the end of data once the list reaches the reported total, and always stops the
 * refresh and load-more indicators. Network start and end times for the page-refresh function are
 * recorded with PagePerformanceReporter around each request.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.ApplyAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ApplyDetailResult;
import com.zalmevik.hiclass.model.ApplyListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class ApplyListFragment extends Fragment {
    private RecyclerView mRvContent;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * The adapter is built from this list instance, and the request callbacks clear and fill it in
     * place.
     */
    private ArrayList<ApplyDetailResult.Apply> mList = new ArrayList<>();
    /**
     * Zero-based page index; 0 means the next successful response replaces the list instead of
     * appending.
     */
    private int mPage = 0;
    private ApplyAdapter mAdapter;
    private int mStatus;
    private String mTab = "";

    /**
     * 创建Fragment实例
     * @param status 状态
     * @param tab Tab类型
     * @return Fragment实例
     */
    public static ApplyListFragment getInstance(int status, String tab) {
        ApplyListFragment applyFragment = new ApplyListFragment();
        applyFragment.mStatus = status;
        applyFragment.mTab = tab;
        // The values also go into the arguments so onCreateView can restore them after the system
        // recreates the fragment without calling getInstance.
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putString("tab", tab);
        applyFragment.setArguments(args);
        return applyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mStatus = args.getInt("status");
            mTab = args.getString("tab");
        }
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                ApplyListFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                ApplyListFragment.this.onLoadMore();
            }
        });
        mAdapter = new ApplyAdapter(mList);
        mAdapter.setTab(mTab);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 0, so returning to this screen discards pages loaded
        // earlier.
        onRefresh();
    }

    /**
     * 刷新列表
     */
    public void onRefresh() {
        // Re-enables load-more after an earlier response set the no-more-data state.
        mRefreshLayout.resetNoMoreData();
        mPage = 0;
        loadData();
    }

    /**
     * 加载更多列表
     */
    public void onLoadMore() {
        // The page is advanced before the request; the fail callback steps it back.
        mPage++;
        loadData();
    }

    private void loadData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // getContext is cast to Activity, so the fragment must be hosted by an Activity.
        RequestUtil.getInstance().getApplyList((Activity) getContext(), mStatus, mPage, new RequestUtil.RequestCallback<ApplyListResult.Data>() {
            @Override
            public void success(ApplyListResult.Data data) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (mPage == 0) {
                    mList.clear();
                }
                if (data.getList() != null) {
                    mList.addAll(data.getList());
                }
                // For example, with a total of 25 and 10 items per page, the third page brings the
                // list to 25, and further load-more is disabled.
                if (mList.size() >= data.getTotal() && mRefreshLayout != null) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                showData();
            }

            @Override
            public void fail(int code, String desc) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Rolling back lets the next load-more ask for the same page again; for example, a
                // failure on page 2 returns mPage to 1. A failed refresh at page 0 keeps the list
                // that was already shown.
                if (mPage > 0) {
                    mPage--;
                }
                showData();
            }
        });
    }

    /**
     * Ends both indicators whichever one started the request, and calls the adapter's
     * finishLoading only when the layout exists.
     */
    private void showData() {
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            mAdapter.finishLoading();
        }
    }
}

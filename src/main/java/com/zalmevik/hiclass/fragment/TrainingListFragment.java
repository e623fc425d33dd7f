/*
 * Loads a paged list of training items of the kind given by mType, with refresh and load-more
 * handled inline in a HiMultiPurposeListener. Unlike the teacher lists, no page size is sent, and
 * the end of data is detected when a page comes back empty rather than by comparing against a
 * total. Tags are shown by the adapter only for type 0. Each load starts the FUNC_PAGE_REFRESH
 * timing, and both callbacks end it together with FUNC_SECONDARY_PAGE before showData stops the
 * spinners and calls the adapter's finishLoading.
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
import com.zalmevik.hiclass.adapter.TrainingListAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.TrainingListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TrainingListFragment extends Fragment {

    /**
     * The adapter is built on this same list, so it is changed in place and never replaced.
     */
    private ArrayList<TrainingListResult.Item> mList = new ArrayList<>();
    private TrainingListAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    private int mType;
    private int mPage = 0;

    public static TrainingListFragment getInstance(int type) {
        TrainingListFragment trainingListFragment = new TrainingListFragment();
        // Stored both in the field and in the arguments so the type can be read back in
        // onCreateView.
        trainingListFragment.mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        trainingListFragment.setArguments(args);
        return trainingListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        if (getArguments() != null) {
            // Uses the field's current value as the default when the arguments lack the key.
            mType = getArguments().getInt("type", mType);
        }
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mAdapter = new TrainingListAdapter(mList);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                mPage = 0;
                // Reopens load-more after an earlier empty page closed it.
                refreshLayout.resetNoMoreData();
                loadData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Moves to the next page; fail steps back if the request does not succeed.
                mPage++;
                loadData();
            }
        });
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        // Row tags are shown only for type 0.
        mAdapter.setShowTag(mType == 0);
        // The first load calls loadData directly instead of going through onRefresh, so it
        // starts again from the first page.
        mPage = 0;
        loadData();
        return view;
    }

    private void loadData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // The context is cast to Activity, so the host must be an Activity.
        RequestUtil.getInstance().getTrainingList((Activity) getContext(), mType, mPage
                , new RequestUtil.RequestCallback<List<TrainingListResult.Item>>() {
                    @Override
                    public void success(List<TrainingListResult.Item> result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Keys 3 and 4 are both closed on success and on failure, although only
                        // key FUNC_PAGE_REFRESH is started in this class.
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                        if (mPage == 0) {
                            mList.clear();
                        }
                        // Paging ends only after an empty page, so one extra request follows the
                        // last full page: with two full pages, page 2 returns nothing and
                        // load-more is closed.
                        if (result.isEmpty() && mRefreshLayout != null) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // On page 0 the list was cleared just above, so this replaces the
                        // contents; on later pages it appends.
                        mList.addAll(result);
                        showData();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // Undoes the page advance so the next load-more retries the same page.
                        if (mPage > 0) {
                            mPage--;
                        }
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                        showData();
                    }
                });
    }

    private void showData() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // The adapter's own finishLoading is called here instead of notifyDataSetChanged.
        mAdapter.finishLoading();
    }
}

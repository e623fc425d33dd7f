/*
 * Lists a teacher's offline classes with the same paging scheme: page 0 replaces mList, later
 * pages append, 20 items per request, and end of data is reached when the list size reaches the
 * server total. Refresh and load-more events arrive through an anonymous HiMultiPurposeListener
 * that forwards to the public onRefresh and onLoadMore. Each successful page also reports the
 * total to the host InstructorDetailsActivity through setCount. Every request is timed with
 * PagePerformanceReporter, and both callbacks end that timing.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.zalmevik.hiclass.activity.InstructorDetailsActivity;
import com.zalmevik.hiclass.adapter.TeacherClassAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.TeacherOfflineClassListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TeacherClassFragment extends Fragment {

    private RecyclerView mRvContent;
    private TeacherClassAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private List<TeacherOfflineClassListResult.OfflineCourse> mList = new ArrayList<>();
    /**
     * Set by getInstance and again in onAttach, but onAttach assigns it only when the context is
     * an InstructorDetailsActivity; the success callback uses it without a null check.
     */
    private InstructorDetailsActivity mActivity;
    private String mId = "";
    private int mPage = 0;

    public static TeacherClassFragment getInstance(InstructorDetailsActivity activity, String id) {
        TeacherClassFragment teacherClassFragment = new TeacherClassFragment();
        teacherClassFragment.mActivity = activity;
        teacherClassFragment.mId = id;
        Bundle args = new Bundle();
        args.putString("id", id);
        teacherClassFragment.setArguments(args);
        return teacherClassFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof InstructorDetailsActivity) {
            mActivity = (InstructorDetailsActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Unlike a lookup with a default, this yields null when the key is missing.
            mId = getArguments().getString("id");
        }
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TeacherClassAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Calls the base listener first, then forwards to this fragment's own handler.
                super.onRefresh(refreshLayout);
                TeacherClassFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                TeacherClassFragment.this.onLoadMore();
            }
        });
        // Starts the first load directly once the view is built.
        onRefresh();
        return view;
    }

    /**
     * Resets to page 0 and clears the no-more-data flag before loading, so a refresh can reopen
     * load-more after the end was reached.
     */
    public void onRefresh() {
        mPage = 0;
        mRefreshLayout.resetNoMoreData();
        getData();
    }

    /**
     * Advances the page; fail rolls this back if the request does not succeed.
     */
    public void onLoadMore() {
        mPage += 1;
        getData();
    }

    private void getData() {
        // Timing key FUNC_PAGE_REFRESH is started here and ended in both callbacks, so every
        // request closes its measurement.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // The context is cast to Activity, so the fragment must be hosted by an Activity.
        RequestUtil.getInstance().getTeacherOfflineClassList((Activity) getContext(), mId, mPage, 20
                , new RequestUtil.RequestCallback<TeacherOfflineClassListResult.Data>() {
                    @Override
                    public void success(TeacherOfflineClassListResult.Data result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        if (mPage == 0) {
                            mList.clear();
                        }
                        mList.addAll(result.getList());
                        // Passes the fixed value 2 and the server total to the host on every
                        // successful page, including later pages.
                        mActivity.setCount(2, result.getTotal());
                        // With a total of 30, page 0 gives 20 items and page 1 gives 10, so the
                        // list reaches 30 and load-more is closed.
                        if (mList.size() >= result.getTotal()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        showData();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Rolls the page back so a retry of load-more asks for the same page.
                        if (mPage > 0) {
                            mPage -= 1;
                        }
                        showData();
                    }
                });
    }


    private void showData() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.notifyDataSetChanged();
    }

}

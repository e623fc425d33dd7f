/*
 * Shows the user's own comments grouped under the object each one was made on, in a paged list
 * with pull-to-refresh and load-more. Pages are numbered from 0 and requested 20 at a time. Each
 * response is flattened into mList as an object's info followed by its comments, so the adapter
 * receives two kinds of items typed as Object. Page 0 replaces mList and later pages append. A
 * response with fewer than 20 groups marks no more data, and a failed load-more steps mPage back.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MyCourseCommentAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommentsMineResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCourseCommentsFragment extends Fragment {
    private MyCourseCommentAdapter mAdapter;
    private LinearLayoutManager mLlManager;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    /**
     * Mixed rows: each group adds its object info and then that object's comments; the adapter is
     * built on this list.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Zero-based page index: 0 is the first page and the one that clears the list.
     */
    private int mPage = 0;

    /**
     * getInstance
     *
     * @return MyCourseCommentsFragment
     */
    public static MyCourseCommentsFragment getInstance() {
        return new MyCourseCommentsFragment();
    }

    /**
     * onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        // The layout manager is set only while attached; the adapter is set either way.
        if (getActivity() != null) {
            mLlManager = new LinearLayoutManager(getActivity());
            mRvContent.setLayoutManager(mLlManager);
        }
        mAdapter = new MyCourseCommentAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                MyCourseCommentsFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                MyCourseCommentsFragment.this.onLoadMore();
            }
        });
        // Loads page 0, since mPage starts at 0.
        loadData();
        return view;
    }

    /**
     * load data
     */
    public void loadData() {
        // Without an activity no request is made and the indicators stay as they are.
        if (null == getActivity()) {
            return;
        }
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getUserComments(getActivity(), mPage, 20, new RequestUtil.RequestCallback<List<CommentsMineResult.ObjectComment>>() {
            @Override
            public void success(List<CommentsMineResult.ObjectComment> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Drops responses that arrive after the activity is gone, before the list or views
                // are touched.
                if (null == getActivity() || getActivity().isDestroyed()) {
                    return;
                }
                if (mPage == 0) {
                    mList.clear();
                }
                // Counts groups, not rows: 20 groups with 3 comments each add 80 rows and still
                // count as a full page.
                if (result.size() < 20) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Keeps order within a group: the object info row comes first, then its comments.
                for (CommentsMineResult.ObjectComment objectComment : result) {
                    mList.add(objectComment.getObjectInfo());

                    mList.addAll(objectComment.getComments());
                }
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Undoes the increment made by onLoadMore so the same page is asked for next time.
                if (mPage > 0) {
                    mPage--;
                }
                showData();
            }
        });
    }

    private void showData() {
        // Closes both indicators and redraws the whole list, whether the load succeeded or failed.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * onRefresh
     */
    public void onRefresh() {
        // Re-enables load-more that an earlier short page turned off, then reloads page 0.
        mRefreshLayout.resetNoMoreData();
        mPage = 0;
        loadData();
    }


    /**
     * onLoadMore
     */
    public void onLoadMore() {
        // The page is raised before the request; fail() lowers it again.
        mPage++;
        loadData();
    }
}

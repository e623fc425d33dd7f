/*
 * Shows the home tab's column list in a vertical RecyclerView, with pull-to-refresh, and adds a
 * to-do column built from the task center's in-progress tasks. A refresh asks the host activity
 * for fresh home data, replaces the columns in place and calls showColumns. showColumns either
 * shows the no-data panel or fetches the to-do list. That fetch then puts the to-do column at
 * index 1 and redraws the adapter. mColumnList is the one list that the adapter, the refresh
 * callback and the to-do callback all read and change.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.adapter.HomeTypesAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment {
    private final static String TAG = "ContentFragment";
    private View mViewContent;
    private RecyclerView mRvMovieList;
    private HomeTypesAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so every update clears, adds or removes in
     * place and then notifies the adapter instead of swapping the list.
     */
    private List<HomeTypesDataModel.HomeTypesColumnModel> mColumnList = new ArrayList<>();
    private long mTabId = 0;
    private RefreshLayout mRefreshLayout;
    private View mRlNoNet;
    private ImageView mErrorNetImg;
    private TextView mErrorNetText;
    private Button mErrorNetBtn;

    /**
     * The caller's list itself is kept, not a copy. A null or empty argument leaves the fresh
     * empty list, so mColumnList is never null.
     */
    public static ContentFragment getInstance(List<HomeTypesDataModel.HomeTypesColumnModel> columnList) {
        ContentFragment contentFragment = new ContentFragment();
        if (columnList != null && !columnList.isEmpty()) {
            contentFragment.mColumnList = columnList;
        }
        return contentFragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewContent = inflater.inflate(R.layout.fragment_content, container, false);
        mRefreshLayout = mViewContent.findViewById(R.id.refreshLayout);
        mRvMovieList = mViewContent.findViewById(R.id.rvMovieList);
        mRvMovieList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        mRlNoNet = mViewContent.findViewById(R.id.rl_no_net);
        mErrorNetBtn = mViewContent.findViewById(R.id.error_net_btn);
        mErrorNetText = mViewContent.findViewById(R.id.error_net_text);
        mErrorNetImg = mViewContent.findViewById(R.id.error_net_img);
        // The error panel is used as a no-data prompt, and its button retries with the same full
        // refresh as a pull gesture.
        mErrorNetImg.setBackgroundResource(R.drawable.ic_no_data);
        mErrorNetText.setText(R.string.error_no_data);
        mErrorNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullToRefresh();
            }
        });



        mAdapter = new HomeTypesAdapter(getContext(), mColumnList, this);
        mAdapter.setTabId(mTabId);
        mRvMovieList.setAdapter(mAdapter);
        initRefreshLayout();

        // The to-do request is sent only after the adapter is attached, because both of its
        // callbacks end in refreshData, which needs the adapter.
        getToDoList();
        return mViewContent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initRefreshLayout() {
        mRefreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load more finishes at once and reports no more data, so new content comes only
                // from a pull refresh.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pullToRefresh();
            }
        });

    }

    /**
     * The host must be a MainViewPagerActivity, since the cast fails for any other activity.
     */
    private void pullToRefresh() {
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        ((MainViewPagerActivity) getActivity()).pullRefreshHome(result -> {
            List<HomeTypesDataModel.HomeTypesColumnModel> temp = UtilTools.getHomeColumnList(result,-1);
            // A null or empty result keeps the previous columns, so a failed refresh shows old
            // data instead of clearing the list.
            if (temp != null && !temp.isEmpty()) {
                mColumnList.clear();
                mColumnList.addAll(temp);
            }
            showColumns();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        });
    }

    private void showColumns() {
        // An empty list only hides the RecyclerView and redraws; no to-do request is sent when
        // there are no columns.
        if (mColumnList == null || mColumnList.isEmpty()) {
            mRvMovieList.setVisibility(View.GONE);
            mRlNoNet.setVisibility(View.VISIBLE);
            refreshData();
            return;
        } else {
            mRvMovieList.setVisibility(View.VISIBLE);
            mRlNoNet.setVisibility(View.GONE);
            getToDoList();
        }

    }

    private void getToDoList() {
        RequestUtil.getInstance().getTaskCenterList((Activity) getContext(), 1, new RequestUtil.RequestCallback<TaskCenterResult.Data>() {
            @Override
            public void success(TaskCenterResult.Data result) {
                // The result is dropped while the activity is finishing. When the fragment is
                // detached, getActivity() is null and the update still runs.
                if (null != getActivity() && getActivity().isFinishing()) {
                    return;
                }
                if (null != result) {
                    List<TaskCenterResult.Task> toDoList = result.getInProgressList();
                    if (null != toDoList && toDoList.size() > 0) {
                        try{
                            // replace an existing to-do column at position 1
                            if (mColumnList.get(1).getColumnType() == Const.ColumnType.REMAIN_TODO) {
                                mColumnList.remove(1);
                            }
                            HomeTypesDataModel.HomeTypesColumnModel homeTypesColumnModel = new HomeTypesDataModel.HomeTypesColumnModel();
                            homeTypesColumnModel.setColumnType(Const.ColumnType.REMAIN_TODO);
                            homeTypesColumnModel.setName(getResources().getString(R.string.to_dolist_name));
                            homeTypesColumnModel.setToDoList(toDoList);
                            mColumnList.add(1, homeTypesColumnModel);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Success and fail both end here, so the list is redrawn even when the request
                // fails or returns no tasks.
                refreshData();
            }

            @Override
            public void fail(int failCode, String failMessage) {
                refreshData();
            }
        });
    }

    public void refreshData() {
        // This is public and may be called before onCreateView has built the adapter, so it then
        // does nothing.
        if (null != mAdapter && null != mRvMovieList) {
            Log.d(TAG, "refreshData: " + mColumnList.size());
            mAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the home task tab: a horizontal row of task-type shortcuts above a two-page pager of
 * in-progress and to-do task lists, with each tab title carrying its list's count. onCreateView
 * wires the views and pager adapter, then both onResume and pull-to-refresh call loadData. The
 * request callback, on success or failure, runs showData, which hands the lists to the two child
 * fragments, stores their sizes in mCounts and rebuilds the titles through showTitle. mTitles,
 * mCounts and mTitleShow are shared state: showTitle fills mTitleShow from the other two, and the
 * pager adapter reads it for page titles.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.adapter.TaskCenterTopRecycleViewAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.zalmevik.hiclass.model.TaskCenterTopItem;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页任务tab
 */
public class HomeTaskFragment extends Fragment {
    private static final String TAG = HomeTaskFragment.class.getSimpleName();
    private SlidingTabLayout mStlContent;
    private SmartRefreshLayout mRefreshLayout;
    private ViewPager mVpContent;
    private RecyclerView mRVHorizontal;

    private TaskCenterTopRecycleViewAdapter topRecycleViewAdapter;
    private FragmentPagerAdapter mAdapter;
    private String[] mTitles;
    /**
     * Last successful response; it is kept when a later request fails, so showData then redisplays
     * the previous lists.
     */
    private TaskCenterResult.Data mDataBean;
    /**
     * Index 0 holds the in-progress count and index 1 the to-do count; its length of 2 sets how
     * many titles showTitle builds, so mTitles needs at least two entries.
     */
    private int[] mCounts = new int[2];

    private List<String> mTitleShow = new ArrayList<>();


    /**
     * The two child fragments are created once with this fragment and reused across view
     * recreations; onCreateView clears the list before re-adding them so entries are not
     * duplicated.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private TaskGoingFragment mTaskGoingFragment = new TaskGoingFragment();
    private TaskStartingFragment mTaskStartingFragment = new TaskStartingFragment();


    public static HomeTaskFragment getInstance() {
        return new HomeTaskFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_task, container, false);
        mStlContent = view.findViewById(R.id.stl_content);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mVpContent = view.findViewById(R.id.vp_content);
        mRVHorizontal = view.findViewById(R.id.rv_horizontal);

        initTopViewAdapter();

        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //刷新数据
                loadData();
            }
        });
        // Each entry is a format pattern with one %s placeholder that showTitle fills with a count
        // suffix or with nothing.
        mTitles = getResources().getStringArray(R.array.task_center_tab);
        mFragments.clear();
        mFragments.add(mTaskGoingFragment);
        mFragments.add(mTaskStartingFragment);
        // With this behavior only the page currently shown is moved to the resumed state; the
        // other page is held at started.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // mTitleShow stays empty until showTitle runs, and binding the tab layout below
                // can ask for titles before then; this returns an empty title instead of throwing
                // an index error.
                if (position >= mTitleShow.size()) {
                    return "";
                }
                return mTitleShow.get(position);
            }
        };
        mVpContent.setAdapter(mAdapter);
        //将ViewPager与SlidingTabLayout绑定
        mStlContent.setViewPager(mVpContent);
        // On first creation both counts are 0, so titles appear without a suffix until data
        // arrives; on a recreated view the previous counts are reused.
        showTitle();
        return view;
    }

    private void initTopViewAdapter() {
        // Only logs; the method still goes on and builds the layout manager and adapter with a
        // null context.
        if (getContext() == null) {
            Log.e(TAG, "initGridViewAdapter: context is null");
        }
        int[] iconResList = {R.drawable.icon_exam_entrance_full, R.drawable.icon_training_management,
                R.drawable.icon_apply, R.drawable.icon_question, R.drawable.ic_live_big, R.drawable.icon_evaluation};
        int[] titleResList = {R.string.exam_center, R.string.train_management, R.string.home_apply_center, R.string.home_questionnaire, R.string.live, R.string.evaluation};
        // The three arrays are parallel by index and the loop runs over titleResList.length, so
        // all three must keep the same length (six here); each task type number is passed to the
        // item as is.
        int[] taskTypeList = {1, 2, 4, 3, 6, 16};
        List<TaskCenterTopItem> items = new ArrayList<>();
        for (int i = 0; i < titleResList.length; i++) {
            TaskCenterTopItem item = new TaskCenterTopItem();
            item.setTaskType(taskTypeList[i]);
            item.setIconRes(iconResList[i]);
            item.setTitleRes(titleResList[i]);
            items.add(item);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRVHorizontal.setLayoutManager(layoutManager);
        topRecycleViewAdapter = new TaskCenterTopRecycleViewAdapter(getContext(), items);
        mRVHorizontal.setAdapter(topRecycleViewAdapter);
    }

    /**
     * 获取任务中心数据，来设置tab标题
     */
    private void loadData() {
        // Start and end timestamps are recorded as a pair; the failure path also records the end
        // so the timing closes on either outcome.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // getContext() is cast to Activity, so this needs the fragment to be attached to an
        // Activity host.
        RequestUtil.getInstance().getTaskCenterList((Activity) getContext(), 0, new RequestUtil.RequestCallback<TaskCenterResult.Data>() {
            @Override
            public void success(TaskCenterResult.Data result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                mDataBean = result;
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // mDataBean is left unchanged here, so the UI shows the last successful data, or
                // zero counts if none ever arrived.
                showData();
            }
        });
    }

    /**
     * 展示数据，设置tab标题
     */
    private void showData() {
        // Called on every result, including loads started from onResume when no pull is in
        // progress.
        mRefreshLayout.finishRefresh();
        if (mDataBean != null) {
            // The lists are passed even when null; the null checks below only decide the counts.
            mTaskGoingFragment.setData(mDataBean.getInProgressList());
            mTaskStartingFragment.setData(mDataBean.getTodoList());
            if (mDataBean.getInProgressList() != null) {
                mCounts[0] = mDataBean.getInProgressList().size();
            } else {
                mCounts[0] = 0;
            }
            if (mDataBean.getTodoList() != null) {
                mCounts[1] = mDataBean.getTodoList().size();
            } else {
                mCounts[1] = 0;
            }
        } else {
            mCounts[0] = 0;
            mCounts[1] = 0;
        }
        // Tells the pager the pages may have changed before the titles are rebuilt.
        mAdapter.notifyDataSetChanged();
        showTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(Utils.getApp(), R.color.white), true);
        }
        Activity activity = getActivity();
        if(activity instanceof MainViewPagerActivity) {
            ((MainViewPagerActivity) activity).showTaskGuide();
        }
        // Reloads every time the tab resumes, so the counts and lists refresh whenever the user
        // returns.
        loadData();
    }

    private void showTitle() {
        mTitleShow.clear();
        for (int i = 0; i < mCounts.length; i++) {
            // A zero count leaves the placeholder empty; for example a count of 3 fills the
            // pattern with "(3)", while 0 fills it with an empty string.
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        //刷新tab标题
        mStlContent.notifyDataSetChanged();
    }


}

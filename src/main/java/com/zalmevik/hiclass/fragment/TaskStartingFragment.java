/*
 * Shows a task list pushed in from outside through setData, with pull-to-refresh and load-more
 * turned off. The adapter is created in onCreateView over mList with 2 as its second argument, and
 * setData refills that same list in place.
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
import com.zalmevik.hiclass.adapter.TaskAdapter;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TaskStartingFragment extends Fragment {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;

    private List<TaskCenterResult.Task> mList = new ArrayList<>();
    private TaskAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);

        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built over the current mList, so tasks set before the view existed appear as soon as it
        // is created.
        mAdapter = new TaskAdapter(mList, 2);
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        return view;
    }

    public void setData(List<TaskCenterResult.Task> list) {
        // Before onCreateView the adapter is still null, so this call only fills mList and skips
        // finishLoading.
        mList.clear();
        mList.addAll(list);
        if (mAdapter != null) {
            mAdapter.finishLoading();
        }
    }
}

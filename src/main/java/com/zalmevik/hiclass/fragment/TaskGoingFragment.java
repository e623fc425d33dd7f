/*
 * Shows a task list pushed in from outside through setData, with pull-to-refresh and load-more
 * turned off. The adapter is built at field initialisation over mList with 1 as its second
 * argument. Because of that, setData works both before and after the view is created.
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

public class TaskGoingFragment extends Fragment {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;

    private List<TaskCenterResult.Task> mList = new ArrayList<>();
    /**
     * Created with the fragment, so the adapter exists before onCreateView and always wraps this
     * same list.
     */
    private TaskAdapter mAdapter = new TaskAdapter(mList, 1);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);

        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        return view;
    }

    public void setData(List<TaskCenterResult.Task> list) {
        // Refills the adapter's own list instance in place rather than replacing the reference,
        // then tells the adapter loading is finished.
        mList.clear();
        mList.addAll(list);
        if (mAdapter != null) {
            mAdapter.finishLoading();
        }
    }
}

/*
 * Shows a teacher's offline calendar entries in a paged list with pull-to-refresh and load-more.
 * The fragment is its own refresh and load-more listener: onRefresh resets mPage to 0, onLoadMore
 * advances it, and both call getData, which requests 20 entries for mId at that page. On success
 * the first page replaces mList and later pages append to it, and load-more is closed once the
 * list holds the reported total. On failure a page advance is undone. showData then stops both
 * spinners and redraws the adapter, which reads the same mList.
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
import com.zalmevik.hiclass.adapter.TeacherCalendarAdapter;
import com.zalmevik.hiclass.model.TeacherOfflineCalendarListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TeacherCalendarFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private RecyclerView mRvContent;
    private TeacherCalendarAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * The adapter is built on this same list instance, so the list is only changed in place and
     * never reassigned; rows change on screen only after notifyDataSetChanged.
     */
    private List<TeacherOfflineCalendarListResult.CalendarTrain> mList = new ArrayList<>();
    private String mId = "";
    /**
     * Zero-based page index; page 0 is the one that clears the list before adding results.
     */
    private int mPage = 0;

    /**
     * The id goes both into the field and into the arguments bundle; onCreateView reads it back
     * from the arguments, so a fragment re-created from its arguments still gets the id.
     */
    public static TeacherCalendarFragment getInstance(String id) {
        TeacherCalendarFragment teacherCalendarFragment = new TeacherCalendarFragment();
        teacherCalendarFragment.mId = id;
        Bundle args = new Bundle();
        args.putString("id", id);
        teacherCalendarFragment.setArguments(args);
        return teacherCalendarFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to an empty id when the key is absent.
            mId = getArguments().getString("id", "");
        }
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TeacherCalendarAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // Loads the first page as soon as the view exists, through the same path a pull gesture
        // takes.
        onRefresh(mRefreshLayout);
        return view;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mPage = 0;
        // Clears the no-more-data state set by an earlier finishLoadMoreWithNoMoreData, so
        // load-more works again after a refresh.
        refreshLayout.resetNoMoreData();
        getData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mPage += 1;
        getData();
    }

    private void getData() {
        // The context is cast to Activity, so the host must be an Activity; page size is fixed at
        // 20.
        RequestUtil.getInstance().getTeacherOfflineCalendarList((Activity) getContext(), mId, mPage, 20
                , new RequestUtil.RequestCallback<TeacherOfflineCalendarListResult.Data>() {
                    @Override
                    public void success(TeacherOfflineCalendarListResult.Data result) {
                        if (mPage == 0) {
                            mList.clear();
                        }
                        mList.addAll(result.getList());
                        // With a total of 45, the list holds 20 after page 0 and 40 after page 1;
                        // page 2 brings it to 45, which meets the total and disables further
                        // load-more.
                        if (mList.size() >= result.getTotal()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        showData();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again; page 0 never goes negative.
                        if (mPage > 0) {
                            mPage -= 1;
                        }
                        showData();
                    }
                });
    }

    /**
     * Runs after both success and failure, so whichever spinner is active always stops.
     */
    private void showData() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.notifyDataSetChanged();
    }

}

/*
 * Displays a schedule task list that this fragment never loads itself: the list, train id, type
 * and click listener come from getInstance and are passed to the adapter. A pull-to-refresh asks
 * the hosting TrainingScheduleActivity to fetch data, and load-more is disabled. showData redraws
 * only while the fragment is resumed, and it switches between the list and an empty-state image
 * and text. When the list is not empty, it scrolls to today's date entry after a short delay. The
 * caller fills the shared list and calls showData, and onResume also calls it.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.TrainingScheduleActivity;
import com.zalmevik.hiclass.adapter.TrainingScheduleAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.view.ScrollToTopLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class TrainingScheduleListFragment extends Fragment {

    private TrainingScheduleAdapter mAdapter;
    private RecyclerView mRvContent;
    private ImageView mIvNone;
    private TextView mTvNone;
    private SmartRefreshLayout mRefreshLayout;
    private ScrollToTopLayoutManager mLayoutManager;
    /**
     * True only between onResume and onPause; by then onCreateView has bound the views that
     * showData uses.
     */
    private boolean mVisible = false;
    /**
     * Posts the delayed scroll to today's entry.
     */
    private Handler mHandler = new Handler();
    private long mTrainId;
    private int mType;
    /**
     * Held only in fields, not in an arguments bundle; showData does nothing while this is null.
     */
    private ArrayList<ScheduleResult.Task> mList;
    private TrainingScheduleAdapter.ScheduleClickListener mListener;

    public static TrainingScheduleListFragment getInstance(long trainId, int type
            , ArrayList<ScheduleResult.Task> list, TrainingScheduleAdapter.ScheduleClickListener listener) {
        TrainingScheduleListFragment trainingScheduleListFragment = new TrainingScheduleListFragment();
        trainingScheduleListFragment.mTrainId = trainId;
        trainingScheduleListFragment.mType = type;
        // Keeps the caller's list reference, so changes the caller makes become visible on the
        // next showData.
        trainingScheduleListFragment.mList = list;
        trainingScheduleListFragment.mListener = listener;
        return trainingScheduleListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_no_data, container, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        mIvNone = view.findViewById(R.id.iv_none);
        mTvNone = view.findViewById(R.id.tv_none);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                TrainingScheduleListFragment.this.onRefresh();
            }
        });
        // Only refresh is offered; this list has no paging.
        mRefreshLayout.setEnableLoadMore(false);
        mAdapter = new TrainingScheduleAdapter(mList, mTrainId, mType, mListener);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        return view;
    }

    public void showData() {
        if (mVisible && mList != null) {
            if (mList != null && !mList.isEmpty()) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mRvContent.setVisibility(View.VISIBLE);
                // Scroll to today's date entry once the list has been laid out
                mHandler.postDelayed(() -> {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).isDateItem() && mList.get(i).isToday()) {
                            mRvContent.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }, 500);
                mIvNone.setVisibility(View.GONE);
                mTvNone.setVisibility(View.GONE);

            } else {
                // An empty list hides the recycler and shows the no-training message in its place.
                mRvContent.setVisibility(View.GONE);
                mIvNone.setVisibility(View.VISIBLE);
                mTvNone.setVisibility(View.VISIBLE);
                mTvNone.setText(getResources().getString(R.string.no_training));
            }
        }
    }

    public void onRefresh() {
        mRefreshLayout.resetNoMoreData();
        // Hands the refresh layout to the activity so it can end the refresh itself; with any
        // other host nothing is loaded and the layout is left as it is.
        if (getActivity() instanceof TrainingScheduleActivity) {
            TrainingScheduleActivity trainingScheduleActivity = (TrainingScheduleActivity) getActivity();
            trainingScheduleActivity.getData(mRefreshLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisible = true;
        showData();
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so showData stops touching the views once the fragment
        // leaves the foreground.
        mVisible = false;
        super.onPause();
    }

}

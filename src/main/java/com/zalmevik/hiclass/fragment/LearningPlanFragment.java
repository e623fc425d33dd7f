/*
 * Shows one training's stage list together with its credit totals, and restores which stages were
 * expanded last time. loadData runs on every resume, on setTrainId and on pull-to-refresh. It
 * fires two independent requests: one fills the three credit labels, and the other rebuilds mList
 * and hands it to the adapter. Expanded stage ids are saved to DiskLRUCacheUtil in onStop, keyed
 * by mTrainId, and read back when the next list arrives. setWayandPostId must run before a list
 * arrives for its ids to reach the adapter. The first stage's sync progress is passed to the
 * SyncProgressInterface when one is set.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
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

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.TrainingDetailAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.model.TrainingDetailResult;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习计划列表界面
 */
public class LearningPlanFragment extends Fragment {
    private RecyclerView mRvContent;
    private SmartRefreshLayout mRefreshLayout;

    private TrainingDetailAdapter mAdapter;
    /**
     * Zero means no training is chosen yet; loadData sends no request while this is zero or
     * negative.
     */
    private long mTrainId = 0l;
    private TextView mTvNone;
    private ImageView mIvNone;

    /**
     * Stays -1 and is passed to the adapter as is unless setWayandPostId is called first; the same
     * holds for mPostId.
     */
    private long mWayId = -1;
    private long mPostId = -1;

    private TextView mTvCreditTotal;
    private TextView mTvCreditCompulsory;
    private TextView mTvCreditElective;

    /**
     * Optional receiver of the first stage's sync progress; null means the progress is dropped.
     */
    private SyncProgressInterface mInterface;

    /**
     * Holds only stage Data nodes, since the only items added come from the list request; onStop
     * casts every entry on that basis.
     */
    private ArrayList<BaseNode> mList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_plan, container, false);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        OutlineHelper.setRadius(mRefreshLayout, Utils.getDimen(8));
        OutlineHelper.setRadius(view.findViewById(R.id.ll_learn_point), Utils.getDimen(8));
        mRvContent = view.findViewById(R.id.rv_content);
        mIvNone = view.findViewById(R.id.iv_none);
        mTvNone = view.findViewById(R.id.tv_none);
        mTvNone.setText(R.string.no_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TrainingDetailAdapter(false);
        mRvContent.setAdapter(mAdapter);
        // The pull gesture calls the public onRefresh, so a swipe and an outside call follow the
        // same path.
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LearningPlanFragment.this.onRefresh();
            }
        });
        // 禁用加载更多功能
        mRefreshLayout.setEnableLoadMore(false);

        mTvCreditTotal = view.findViewById(R.id.tv_credit_total);
        mTvCreditCompulsory = view.findViewById(R.id.tv_credit_compulsory);
        mTvCreditElective = view.findViewById(R.id.tv_credit_elective);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so credits and stages are fetched again after returning from
        // another screen.
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // 在Fragment停止时保存展开状态
        if (mList != null && !mList.isEmpty()) {
            List<String> expandSections = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                TrainingDetailListResult.Data stage = (TrainingDetailListResult.Data) mList.get(i);
                if (stage.isExpanded()) {
                    expandSections.add(String.valueOf(stage.getStageId()));
                }
            }
            // Example: if stages 11 and 12 are open, ["11","12"] is stored. The key pair
            // (mTrainId, 0) must match the one read in getTrainDetailList, or the state is never
            // restored.
            DiskLRUCacheUtil.setCacheExpandSections(getContext(), mTrainId, 0, expandSections);
        }
    }

    /**
     * Loads at once. If this is called before onCreateView, mAdapter is still null, so loadData
     * only runs showData, whose null guards make it a no-op, and onResume loads later.
     */
    public void setTrainId(long trainId) {
        this.mTrainId = trainId;
        loadData();
    }

    /**
     * Does not reload; the ids reach the adapter only on the next successful list response.
     */
    public void setWayandPostId(long wayId, long postId) {
        this.mWayId = wayId;
        this.mPostId = postId;
    }

    private void loadData() {
        // The adapter is created in onCreateView, so a null adapter means the views do not exist
        // yet.
        if (mAdapter == null) {
            showData();
            return;
        }

        // With no training id, the current mList is shown as is, which gives the empty state when
        // it holds nothing.
        if (mTrainId <= 0l) {
            showData();
            return;
        }

        // 获取培训基本信息
        getTrainDetailInfo();

        // 获取培训明细
        getTrainDetailList();
    }

    /**
     * 获取课程阶段列表数据
     */
    private void getTrainDetailList() {
        // Tag FUNC_PAGE_REFRESH starts a timing that both success and fail close with the same tag.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // Casts the host context to Activity, so the fragment must be attached to an Activity when
        // this runs.
        RequestUtil.getInstance().getTrainingDetailList((Activity) getContext(), mTrainId, new RequestUtil.RequestCallback<List<TrainingDetailListResult.Data>>() {
            @Override
            public void success(@Nullable List<TrainingDetailListResult.Data> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // A null result returns before showData, leaving the current list and views as
                // they were.
                if (result == null) {
                    return;
                }
                // Cleared before refilling, so the new response replaces the old stages rather
                // than adding to them.
                mList.clear();
                
                // 获取展开的sections
                List<String> expandSections = DiskLRUCacheUtil.getCachedExpandSections(getContext(), mTrainId, 0);
                // 如果没有保存的展开状态，则展开第一个stage
                if (expandSections.isEmpty()) {
                    // Example: three stages and nothing saved leaves stage 0 expanded and stages 1
                    // and 2 collapsed.
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setExpanded(i == 0);
                    }
                } else {
                    // 根据保存的状态设置展开
                    for (int i = 0; i < result.size(); i++) {
                        TrainingDetailListResult.Data stage = result.get(i);
                        // Ids are compared as strings because onStop stores them as strings.
                        // Example: saved ["12"] expands only the stage whose id is 12; saved ids
                        // missing from the new result are ignored.
                        stage.setExpanded(expandSections.contains(String.valueOf(stage.getStageId())));
                    }
                }
                mList.addAll(result);

                // The terminated flag and the sync progress are read from the first stage only; an
                // empty result leaves isTerminate false and sends no progress.
                boolean isTerminate = false;
                if (result.size() > 0) {
                    isTerminate = result.get(0).isTerminated();
                    TrainingDetailListResult.Data itemData = result.get(0);
                    if (mInterface != null && itemData != null) {
                        int syncProgress = itemData.getSyncProgress();
                        mInterface.passValue(syncProgress);
                    }
                }
                // The adapter gets the data and status first, and showData then triggers the
                // redraw.
                mAdapter.setNewData(mList);
                mAdapter.setDataAndStatus(mTrainId, mWayId, mPostId, 1, isTerminate);
                showData();
            }

            @Override
            public void fail(int code, @Nullable String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // A failure clears the list so that showData switches to the empty state.
                mList.clear();
                showData();
            }
        });
    }

    /**
     * 获取课程基本信息
     */
    private void getTrainDetailInfo() {
        // Runs alongside the list request; either response may arrive first, because each one
        // updates only its own views.
        RequestUtil.getInstance().getTrainingDetail((Activity) getContext(), mTrainId, new RequestUtil.RequestCallback<TrainingDetailResult.Data>() {
            @Override
            public void success(@Nullable TrainingDetailResult.Data result) {
                setCreditData(result);
            }

            @Override
            public void fail(int code, @Nullable String msg) {
                setCreditData(null);
            }
        });
    }

    /**
     * 设置学分数据
     *
     * @param data 培训详情数据
     */
    private void setCreditData(TrainingDetailResult.Data data) {
        // A null result or a failed request shows "-/-" in all three labels.
        if (data == null) {
            mTvCreditTotal.setText("-/-");
            mTvCreditCompulsory.setText("-/-");
            mTvCreditElective.setText("-/-");
        } else {
            String completedCredit;
            // A zero value is shown as "-" and not formatted. Example: completed 0 with total 20
            // gives "-/" followed by the formatted 20.
            if (data.getCompletedCredit() == 0) {
                completedCredit = "-";
            } else {
                completedCredit = Utils.getShowPoint(data.getCompletedCredit());
            }
            String totalCredit;
            if (data.getTotalCredit() == 0) {
                totalCredit = "-";
            } else {
                totalCredit = Utils.getShowPoint(data.getTotalCredit());
            }
            mTvCreditTotal.setText(completedCredit + "/" + totalCredit);

            // The compulsory and elective pairs follow the same zero-to-dash rule, with the
            // current credit as the completed part.
            String compulsoryCompletedCredit;
            if (data.getCompulsoryCurrentCredit() == 0) {
                compulsoryCompletedCredit = "-";
            } else {
                compulsoryCompletedCredit = Utils.getShowPoint(data.getCompulsoryCurrentCredit());
            }
            String compulsoryCredit;
            if (data.getCompulsoryTotalCredit() == 0) {
                compulsoryCredit = "-";
            } else {
                compulsoryCredit = Utils.getShowPoint(data.getCompulsoryTotalCredit());
            }
            mTvCreditCompulsory.setText(compulsoryCompletedCredit + "/" + compulsoryCredit);

            String electiveCompletedCredit;
            if (data.getElectiveCurrentCredit() == 0) {
                electiveCompletedCredit = "-";
            } else {
                electiveCompletedCredit = Utils.getShowPoint(data.getElectiveCurrentCredit());
            }
            String electiveCredit;
            if (data.getElectiveTotalCredit() == 0) {
                electiveCredit = "-";
            } else {
                electiveCredit = Utils.getShowPoint(data.getElectiveTotalCredit());
            }
            mTvCreditElective.setText(electiveCompletedCredit + "/" + electiveCredit);
        }
    }

    /**
     * 展示数据
     */
    private void showData() {
        // Ends the pull indicator, redraws the adapter, replays the list layout animation, then
        // chooses between the list and the empty state.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mRvContent != null) {
            mRvContent.scheduleLayoutAnimation();
        }
        if (mList != null && mList.size() > 0) {
            // Only mRvContent and mIvNone are checked, which is enough because mTvNone is assigned
            // in the same onCreateView.
            if (mRvContent != null && mIvNone != null) {
                mRvContent.setVisibility(View.VISIBLE);
                mIvNone.setVisibility(View.GONE);
                mTvNone.setVisibility(View.GONE);
            }
        } else {
            if (mRvContent != null && mIvNone != null) {
                mRvContent.setVisibility(View.GONE);
                mIvNone.setVisibility(View.VISIBLE);
                mTvNone.setVisibility(View.VISIBLE);
                // Replaces the no_content text set in onCreateView with the no-training message.
                mTvNone.setText(R.string.no_training);
            }
        }
        // Reports the page timing only while the fragment is attached to a context.
        if (getContext() != null) {
            PagePerformanceReporter.getInstance().report(getContext(), PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        }
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Returns early before the view exists; once mAdapter is set, mRefreshLayout was assigned
        // in the same onCreateView.
        if (mAdapter == null) {
            return;
        }
        mRefreshLayout.resetNoMoreData();
        loadData();
    }

    public void setSyncProgressInterface(SyncProgressInterface sInterface) {
        this.mInterface = sInterface;
    }

    /**
     * Callback that receives the first stage's sync progress after each successful list load.
     */
    public interface SyncProgressInterface {
        void passValue(int value);
    }

}

/*
 * Shows one study plan's credit progress and its list of stages. A plan detail object passed
 * through the fragment arguments is read in lazyLoad and handed to bindData. bindData fills the
 * compulsory and elective credit texts, keeps the plan's trainId and requests that plan's stages.
 * The response replaces mList, with each stage's expanded flag taken from the disk cache of stage
 * ids, and showData switches between the list and the no-data text. onStop writes the expanded
 * stage ids back to the same cache entry, so expansion is restored the next time the stages load.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.ProfSeqDetailAdapter;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.RzPlanDetailModel;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.Utils;
import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfSeqPlanFragment extends BaseFragment {
    private static final String TAG = ProfSeqPlanFragment.class.getSimpleName();
    /**
     * Bundle key under which getInstance stores the serializable plan detail and lazyLoad reads it
     * back.
     */
    private final static String KEY_DETAIL = "detail";

    private ConstraintLayout mLlLearnPoint;//学习学分logo和文字
    private TextView mTvScoreMustCur;//必修学分进度-现有
    private TextView mTvScoreMust;//必修学分进度-总目标
    private TextView mTvScoreOptionalCur;//选修学分进度-现有
    private TextView mTvScoreOptional;//选修学分进度--总目标

    private RecyclerView mRvContent;
    private ImageView mIvNone;
    private TextView mTvNone;//没有任何资源

    private View mLlContent;
    private TextView mTvNodata;
    private Group gOptional;

    private ProfSeqDetailAdapter mAdapter;
    /**
     * The single list instance handed to the adapter by setNewData; each response clears and
     * refills it, and onStop casts every element back to a stage.
     */
    private final List<BaseNode> mList = new ArrayList<>();

    /**
     * Set in bindData before the request; keys both the stage request and the cached expanded
     * sections.
     */
    private long mTrainId;//学习计划id

    public static ProfSeqPlanFragment getInstance(RzPlanDetailModel.Detail detail) {
        ProfSeqPlanFragment fragment = new ProfSeqPlanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DETAIL, detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prof_seq_plan;
    }

    @Override
    protected void initView() {
        mLlLearnPoint = mRootView.findViewById(R.id.ll_learn_point);
        mTvScoreMustCur = mRootView.findViewById(R.id.tv_score_must_cur);
        mTvScoreMust = mRootView.findViewById(R.id.tv_score_must);
        mTvScoreOptionalCur = mRootView.findViewById(R.id.tv_score_optional_cur);
        mTvScoreOptional = mRootView.findViewById(R.id.tv_score_optional);

        mRvContent = mRootView.findViewById(R.id.rv_content);
        mIvNone = mRootView.findViewById(R.id.iv_none);
        mTvNone = mRootView.findViewById(R.id.tv_none);
        mTvNodata = mRootView.findViewById(R.id.tv_nodata);
        mLlContent = mRootView.findViewById(R.id.ll_content);
        gOptional = mRootView.findViewById(R.id.g_optional);

        OutlineHelper.setRadius(mLlLearnPoint, Utils.getDimen(8));
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ProfSeqDetailAdapter();
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void lazyLoad() {
        if (getArguments() != null) {
            // Nothing is bound when either the arguments or the stored detail are missing.
            RzPlanDetailModel.Detail detail = (RzPlanDetailModel.Detail) getArguments().getSerializable(KEY_DETAIL);
            if (detail != null) {
                bindData(detail);
            }
        }
    }

    public void bindData(RzPlanDetailModel.Detail detail) {
        // mTvScoreMustCur is still null until initView has run, so calls before the views exist,
        // or after detaching, change nothing.
        if (mTvScoreMustCur == null || isDetached()) {
            return;
        }
        mTvScoreMustCur.setText(ExamUtil.getScoreStr(detail.compulsoryCurrentCredit));//必修学分进度-现有
        // Each total text is a slash followed by the formatted total, so it reads as the
        // denominator beside the separate current-value text.
        mTvScoreMust.setText("/");
        mTvScoreMust.append(ExamUtil.getScoreStr(detail.compulsoryTotalCredit));//必修学分进度-总目标
        mTvScoreOptionalCur.setText(ExamUtil.getScoreStr(detail.electiveCurrentCredit));//选修学分进度-现有
        mTvScoreOptional.setText("/");
        mTvScoreOptional.append(ExamUtil.getScoreStr(detail.electiveGoalCredit));//选修学分进度--总目标
        // Must be stored before getTrainDetailList, which reads mTrainId for both the request and
        // the cache lookup.
        mTrainId = detail.trainId;
        getTrainDetailList();
    }

    //获取学习计划详情参数
    private void getTrainDetailList() {
        // Start mark for the refresh timing; both callbacks record the end mark, so a failed
        // request also closes the measurement.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getTrainingDetailList((Activity) getContext(), mTrainId, new RequestUtil.RequestCallback<List<TrainingDetailListResult.Data>>() {
            @Override
            public void success(List<TrainingDetailListResult.Data> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // A null result returns before showData, leaving the previous list and views
                // unchanged.
                if (result == null) {
                    return;
                }
                mList.clear();
                // Saved expanded stage ids for this plan, as strings; 0L is the same second key
                // that onStop passes when writing.
                List<String> list = DiskLRUCacheUtil.getCachedExpandSections(getContext(), mTrainId, 0L);
                // With nothing saved only the first stage opens; otherwise stages whose id string
                // was saved open, e.g. saved "12" and "15" with stages 10, 12, 15 expands 12 and
                // 15 only.
                if (list.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setExpanded(i == 0);
                    }
                } else {
                    for (int i = 0; i < result.size(); i++) {
                        TrainingDetailListResult.Data stage = result.get(i);
                        stage.setExpanded(list.contains(String.valueOf(stage.getStageId())));
                    }
                }
                mList.addAll(result);
                mAdapter.setNewData(mList);
                mAdapter.setData(mTrainId, 1);
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Clearing on failure makes showData show the no-data text instead of keeping the
                // stages from an earlier load.
                mList.clear();
                showData();
            }
        });
    }

    /**
     * Notifies the adapter, replays the list's layout animation, shows the content container when
     * mList has items or the no-data text when it is empty, then reports page timing if a context
     * is still attached.
     */
    private void showData() {
        LogUtil.i(TAG, "showData size:", mList.size());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mRvContent != null) {
            mRvContent.scheduleLayoutAnimation();
        }
        if (mList.size() > 0) {
            if (mLlContent != null && mTvNodata != null) {
                mLlContent.setVisibility(View.VISIBLE);
                mTvNodata.setVisibility(View.GONE);
            }
        } else {
            if (mLlContent != null && mTvNodata != null) {
                mLlContent.setVisibility(View.GONE);
                mTvNodata.setVisibility(View.VISIBLE);
            }
        }
        if (getContext() != null) {
            PagePerformanceReporter.getInstance().report(getContext(), PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving is skipped when nothing is loaded, so an empty or failed load does not overwrite
        // the expansion state stored earlier.
        if (mList.isEmpty()) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            // Only response stages are ever added to mList, so this cast holds for every element.
            TrainingDetailListResult.Data stage = (TrainingDetailListResult.Data) mList.get(i);
            if (stage.isExpanded()) {
                list.add(String.valueOf(stage.getStageId()));
            }
        }
        DiskLRUCacheUtil.setCacheExpandSections(getContext(), mTrainId, 0L, list);
    }
}

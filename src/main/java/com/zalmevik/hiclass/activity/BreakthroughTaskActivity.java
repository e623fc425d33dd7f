/*
 * Shows one training stage's tasks as a zigzag path of clickable nodes over stacked background
 * images, all built in code inside a RelativeLayout. start() puts the train id and stage in static
 * fields and in the Intent, and onCreate reads them back, decoding the stage from JSON. onResume
 * clears the container and rebuilds it through addTask each time the screen comes to the front.
 * addTask scales every size from the screen width against a 750-unit design width, then places a
 * legend and one icon and label per task, styled by TrainingUtil.getTaskStatus. Taps go to jump,
 * which stops on a terminated stage and otherwise hands off to KnowledgeUtil.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.ScheduleMixResult;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.TrainingUtil;

public class BreakthroughTaskActivity extends BaseCompatActivity {

    /**
     * Set by start() and again from its Intent in onCreate; stays 0 if the screen is opened
     * another way.
     */
    private static long sTrainId;
    /**
     * Stage whose action list supplies the nodes; when null, addTask adds only the header and
     * legend, the title keeps its layout text, and jump does nothing.
     */
    private static ScheduleMixResult.Stage sStage;

    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlContent;

    /**
     * Loaded once in onCreate; the node and legend icons share these instances.
     */
    private Drawable mHeader, mContent, mComplete, mOngoing, mReady;
    private Drawable mBgComplete, mBgOngoing, mBgReady;

    /**
     * Zero means the scaled sizes below are not yet computed; addTask fills them on its first run
     * and reuses them on each later onResume.
     */
    private int mScreenWidth = 0;
    private int mHeaderHeight = 0;
    private int mContentHeight = 0;
    /**
     * Pixel sizes scaled from a 750-unit-wide design; on a 1080 px wide screen mPx300 = 300 * 1080
     * / 750 = 432.
     */
    private int mPx166 = 0;
    private int mPx258 = 0;
    private int mPx300 = 0;
    private int mPx62 = 0;
    private int mPx75 = 0;

    /**
     * Created during activity construction on the main thread, so its posted runnables run there
     * and may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Train id and stage travel in static fields, which onCreate takes again from the Intent, so a
     * later call replaces what an open screen reads in addTask and jump.
     */
    public static void start(Context context, long trainId, ScheduleMixResult.Stage stage) {
        // Assigned before the activity starts, so onCreate can fall back to them when an extra is
        // missing.
        sTrainId = trainId;
        sStage = stage;
        context.startActivity(new Intent(context, BreakthroughTaskActivity.class).putExtra("trainId", trainId)
                .putExtra("stage", GsonUtil.getInstance().toJson(stage)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakthrough_task);
        // Keeps the current static value when the Intent has no "trainId" extra.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        if (getIntent().hasExtra("stage")) {
            // Replaces any stage left from an earlier start() with the copy decoded from the
            // Intent.
            sStage = GsonUtil.getInstance().toObject(getIntent().getStringExtra("stage"), ScheduleMixResult.Stage.class);
        }

        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mRlContent = findViewById(R.id.rl_content);

        mHeader = getResources().getDrawable(R.drawable.bg_break_through_task_head);
        mContent = getResources().getDrawable(R.drawable.bg_break_through_task_content);
        mComplete = getResources().getDrawable(R.drawable.ic_break_through_complete);
        mOngoing = getResources().getDrawable(R.drawable.ic_break_through_ongoing);
        mReady = getResources().getDrawable(R.drawable.ic_break_through_ready);
        mBgComplete = getResources().getDrawable(R.drawable.bg_task_complete);
        mBgOngoing = getResources().getDrawable(R.drawable.bg_task_ongoing);
        mBgReady = getResources().getDrawable(R.drawable.bg_task_other);

        mIvBack.setOnClickListener(v -> onBackPressed());
        if (sStage != null) {
            // A stage with an empty or null name gets an empty title.
            mTvTitle.setText(TextUtils.isEmpty(sStage.getStageName()) ? "" : sStage.getStageName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps views from piling up, because addTask adds a full new set on every
        // resume.
        mRlContent.removeAllViews();
        // addTask calls View.generateViewId, which exists only from API 17; below that the
        // container stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addTask();
        }
    }

    private void addTask() {
        // Computed once per instance, because the sizes depend only on the display width.
        if (mScreenWidth == 0) {
            Point point = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            display.getSize(point);
            mScreenWidth = point.x;
            // Multiplying before dividing keeps the fraction; at 1080 px wide, the header is 588 *
            // 1080 / 750 = 846 px and a content panel is 980 * 1080 / 750 = 1411 px after integer
            // truncation.
            mHeaderHeight = 588 * mScreenWidth / 750;
            mContentHeight = 980 * mScreenWidth / 750;
            mPx166 = 166 * mScreenWidth / 750;
            mPx258 = 258 * mScreenWidth / 750;
            mPx300 = 300 * mScreenWidth / 750;
            mPx62 = 62 * mScreenWidth / 750;
            mPx75 = 75 * mScreenWidth / 750;
        }
        // lastBg is the lowest background image so far, where the next panel is stacked; lastNode
        // is the previous task icon, which the next non-aligned node hangs below.
        View lastBg, lastNode = null;
        // 背景
        ImageView ivHeader = new ImageView(this);
        // The view is added before its params are read, because getLayoutParams returns null until
        // then; RelativeLayout gives it RelativeLayout.LayoutParams, so the cast holds and later
        // edits reach the first layout pass.
        mRlContent.addView(ivHeader);
        RelativeLayout.LayoutParams pHeader = (RelativeLayout.LayoutParams) ivHeader.getLayoutParams();
        // Each view needs an id, because the RelativeLayout rules that follow refer to other views
        // by id.
        ivHeader.setId(View.generateViewId());
        pHeader.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        pHeader.height = mHeaderHeight;
        ivHeader.setImageDrawable(mHeader);
        ivHeader.setScaleType(ImageView.ScaleType.FIT_XY);

        lastBg = ivHeader;

        // Legend stacked upward from the header's bottom-right corner: "other" text, ready icon,
        // ongoing text, ongoing icon, finished text, complete icon, each one ABOVE the one before.
        TextView tvOther = new TextView(this);
        mRlContent.addView(tvOther);
        RelativeLayout.LayoutParams pTvOther = (RelativeLayout.LayoutParams) tvOther.getLayoutParams();
        tvOther.setId(View.generateViewId());
        pTvOther.width = (int) getResources().getDimension(R.dimen.webdemen_50);
        pTvOther.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        pTvOther.addRule(RelativeLayout.ALIGN_BOTTOM, ivHeader.getId());
        pTvOther.addRule(RelativeLayout.ALIGN_RIGHT, ivHeader.getId());
        pTvOther.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_10);
        tvOther.setText(R.string.other);
        tvOther.setTextColor(getResources().getColor(R.color.color_40963C));
        tvOther.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvOther.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView ivOther = new ImageView(this);
        mRlContent.addView(ivOther);
        RelativeLayout.LayoutParams pIvOther = (RelativeLayout.LayoutParams) ivOther.getLayoutParams();
        ivOther.setId(View.generateViewId());
        pIvOther.width = mPx62;
        pIvOther.height = mPx75;
        pIvOther.addRule(RelativeLayout.ABOVE, tvOther.getId());
        pIvOther.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pIvOther.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_4);
        pIvOther.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_20);
        ivOther.setImageDrawable(mReady);
        ivOther.setScaleType(ImageView.ScaleType.FIT_XY);

        TextView tvOngoing = new TextView(this);
        mRlContent.addView(tvOngoing);
        RelativeLayout.LayoutParams pTvOngoing = (RelativeLayout.LayoutParams) tvOngoing.getLayoutParams();
        tvOngoing.setId(View.generateViewId());
        pTvOngoing.width = (int) getResources().getDimension(R.dimen.webdemen_50);
        pTvOngoing.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        pTvOngoing.addRule(RelativeLayout.ABOVE, ivOther.getId());
        pTvOngoing.addRule(RelativeLayout.ALIGN_RIGHT, tvOther.getId());
        pTvOngoing.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_12);
        tvOngoing.setText(R.string.ongoing);
        tvOngoing.setTextColor(getResources().getColor(R.color.color_40963C));
        tvOngoing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvOngoing.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView ivOngoing = new ImageView(this);
        mRlContent.addView(ivOngoing);
        RelativeLayout.LayoutParams pIvOngoing = (RelativeLayout.LayoutParams) ivOngoing.getLayoutParams();
        ivOngoing.setId(View.generateViewId());
        pIvOngoing.width = mPx62;
        pIvOngoing.height = mPx75;
        pIvOngoing.addRule(RelativeLayout.ABOVE, tvOngoing.getId());
        pIvOngoing.addRule(RelativeLayout.ALIGN_RIGHT, ivOther.getId());
        pIvOngoing.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_4);
        ivOngoing.setImageDrawable(mOngoing);
        ivOngoing.setScaleType(ImageView.ScaleType.FIT_XY);

        TextView tvComplete = new TextView(this);
        mRlContent.addView(tvComplete);
        RelativeLayout.LayoutParams pTvComplete = (RelativeLayout.LayoutParams) tvComplete.getLayoutParams();
        tvComplete.setId(View.generateViewId());
        pTvComplete.width = (int) getResources().getDimension(R.dimen.webdemen_50);
        pTvComplete.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        pTvComplete.addRule(RelativeLayout.ABOVE, ivOngoing.getId());
        pTvComplete.addRule(RelativeLayout.ALIGN_RIGHT, tvOther.getId());
        pTvComplete.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_12);
        tvComplete.setText(R.string.finished);
        tvComplete.setTextColor(getResources().getColor(R.color.color_40963C));
        tvComplete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvComplete.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView ivComplete = new ImageView(this);
        mRlContent.addView(ivComplete);
        RelativeLayout.LayoutParams pIvComplete = (RelativeLayout.LayoutParams) ivComplete.getLayoutParams();
        ivComplete.setId(View.generateViewId());
        pIvComplete.width = mPx62;
        pIvComplete.height = mPx75;
        pIvComplete.addRule(RelativeLayout.ABOVE, tvComplete.getId());
        pIvComplete.addRule(RelativeLayout.ALIGN_RIGHT, ivOther.getId());
        pIvComplete.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_4);
        ivComplete.setImageDrawable(mComplete);
        ivComplete.setScaleType(ImageView.ScaleType.FIT_XY);

        if (sStage != null && sStage.getStageActionList() != null) {
            for (int i = 0; i < sStage.getStageActionList().size(); i++) {
                ScheduleResult.Task item = sStage.getStageActionList().get(i);

                //添加节点
                ImageView ivNode = new ImageView(this);
                mRlContent.addView(ivNode);
                RelativeLayout.LayoutParams pNode = (RelativeLayout.LayoutParams) ivNode.getLayoutParams();
                ivNode.setId(View.generateViewId());
                pNode.width = mPx62;
                pNode.height = mPx75;
                // Indices 1, 5, 9 and so on sit on the bottom edge of the current lowest panel.
                // Index 0 sits mPx258 from the top, and the others sit mPx166 below the previous
                // node. With six tasks, node 1 is on the header's bottom, nodes 2 to 4 chain
                // downward, and node 5 is on the bottom of the first content panel.
                if (i % 4 == 1) {
                    pNode.addRule(RelativeLayout.ALIGN_BOTTOM, lastBg.getId());
                } else {
                    if (lastNode == null) {
                        pNode.topMargin = mPx258;
                    } else {
                        pNode.addRule(RelativeLayout.BELOW, lastNode.getId());
                        pNode.topMargin = mPx166;
                    }
                }
                // Even indices sit mPx300 from the left and odd indices mPx300 from the right, so
                // the path zigzags across the screen.
                if (i % 2 == 0) {
                    pNode.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    pNode.leftMargin = mPx300;
                } else {
                    pNode.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    pNode.rightMargin = mPx300;
                }
                ivNode.setScaleType(ImageView.ScaleType.FIT_XY);

                lastNode = ivNode;

                //节点描述
                TextView tvInfo = new TextView(this);
                mRlContent.addView(tvInfo);
                RelativeLayout.LayoutParams pInfo = (RelativeLayout.LayoutParams) tvInfo.getLayoutParams();
                tvInfo.setId(View.generateViewId());
                pInfo.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pInfo.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // Bottom-aligning to the icon and then adding the icon height plus a small gap
                // places the label just above the icon.
                pInfo.addRule(RelativeLayout.ALIGN_BOTTOM, ivNode.getId());
                pInfo.addRule(RelativeLayout.ALIGN_LEFT, ivNode.getId());
                pInfo.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_4) + mPx75;
                tvInfo.setMaxWidth((int) getResources().getDimension(R.dimen.webdemen_162));
                // Placeholder only; the status branch below sets the real background.
                tvInfo.setBackground(getResources().getDrawable(R.drawable.bg_task_complete));
                tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                int margin = (int) getResources().getDimension(R.dimen.webdemen_10);
                int margin2 = (int) getResources().getDimension(R.dimen.webdemen_12);
                int margin3 = (int) getResources().getDimension(R.dimen.webdemen_16);
                tvInfo.setPadding(margin2, margin, margin2, margin3);
                // Labels are capped at two lines with an ending ellipsis, within the maxWidth set
                // above.
                tvInfo.setMaxLines(2);
                tvInfo.setEllipsize(TextUtils.TruncateAt.END);
                tvInfo.setTextColor(getResources().getColor(R.color.white));
                tvInfo.setText(getTaskName(item));
                // Measured widths are zero until a layout pass, so centering waits 200 ms.
                // leftMargin = (iconWidth - labelWidth) / 2 is negative when the label is wider:
                // an 82 px icon with a 200 px label gives -59, shifting the label left of the
                // icon's edge. If no layout has happened by then, both widths are 0 and the margin
                // stays 0.
                mHandler.postDelayed(() -> {
                    pInfo.leftMargin = (ivNode.getMeasuredWidth() - tvInfo.getMeasuredWidth()) / 2;
                    tvInfo.setLayoutParams(pInfo);
                }, 200);

                //添加切换背景
                if (i % 4 == 1) {
                    ImageView ivContent = new ImageView(this);
                    mRlContent.addView(ivContent);
                    RelativeLayout.LayoutParams pContent = (RelativeLayout.LayoutParams) ivContent.getLayoutParams();
                    ivContent.setId(View.generateViewId());
                    pContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    pContent.height = mContentHeight;
                    pContent.addRule(RelativeLayout.BELOW, lastBg.getId());
                    ivContent.setImageDrawable(mContent);
                    ivContent.setScaleType(ImageView.ScaleType.FIT_XY);

                    lastBg = ivContent;
                }

                // Status 0, or any value other than 1 and 2, shows the ready icon and the "other"
                // background; 1 shows ongoing and 2 shows complete.
                int status = TrainingUtil.getTaskStatus(item);
                if (status == 0) {
                    ivNode.setImageDrawable(mReady);
                    tvInfo.setBackground(getResources().getDrawable(R.drawable.bg_task_other));
                } else if (status == 1) {
                    ivNode.setImageDrawable(mOngoing);
                    tvInfo.setBackground(getResources().getDrawable(R.drawable.bg_task_ongoing));
                } else if (status == 2) {
                    ivNode.setImageDrawable(mComplete);
                    tvInfo.setBackground(getResources().getDrawable(R.drawable.bg_task_complete));
                } else {
                    ivNode.setImageDrawable(mReady);
                    tvInfo.setBackground(getResources().getDrawable(R.drawable.bg_task_other));
                }

                //跳转
                ivNode.setOnClickListener(v -> jump(item));
                tvInfo.setOnClickListener(v -> jump(item));

                // With exactly one task, no index 1 occurs, so this adds one content panel under
                // the header to extend the page; with an empty list the loop does not run.
                if (sStage.getStageActionList().size() < 2) {
                    ImageView ivContentTop = new ImageView(this);
                    mRlContent.addView(ivContentTop);
                    RelativeLayout.LayoutParams pContentTop = (RelativeLayout.LayoutParams) ivContentTop.getLayoutParams();
                    ivContentTop.setId(View.generateViewId());
                    pContentTop.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    pContentTop.height = mContentHeight;
                    pContentTop.addRule(RelativeLayout.BELOW, lastBg.getId());
                    ivContentTop.setImageDrawable(mContent);
                    ivContentTop.setScaleType(ImageView.ScaleType.FIT_XY);

                    lastBg = ivContentTop;
                }

                // A makeup badge appears only for task type 3 that has exam info with a positive
                // makeup plan id; it sits under the icon and is centered with the same delayed
                // margin.
                if (item.getTaskType() == 3 &&
                        item.getExamInfo() != null &&
                        item.getExamInfo().getMakeupExamPlanId() > 0) {
                    TextView tvStatus = new TextView(this);//补考状态
                    mRlContent.addView(tvStatus);
                    RelativeLayout.LayoutParams pStatus = (RelativeLayout.LayoutParams) tvStatus.getLayoutParams();
                    tvStatus.setId(View.generateViewId());
                    int margin4 = (int) getResources().getDimension(R.dimen.webdemen_2);
                    int margin5 = (int) getResources().getDimension(R.dimen.webdemen_6);
                    pStatus.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pStatus.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pStatus.addRule(RelativeLayout.BELOW, ivNode.getId());
                    pStatus.addRule(RelativeLayout.ALIGN_LEFT, ivNode.getId());
                    pStatus.topMargin = (int) getResources().getDimension(R.dimen.webdemen_5);
                    tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_blue_corner_8));
                    tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    tvStatus.setTextColor(getResources().getColor(R.color.white));
                    tvStatus.setPadding(margin5, margin4, margin5, margin4);
                    tvStatus.setGravity(Gravity.CENTER_VERTICAL);
                    tvStatus.setText(R.string.start_makeup_now);
                    mHandler.postDelayed(() -> {
                        pStatus.leftMargin = (ivNode.getMeasuredWidth() - tvStatus.getMeasuredWidth()) / 2;
                        tvStatus.setLayoutParams(pStatus);
                    }, 200);

                    tvStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // sTrainId is read at tap time, so this uses the value from the latest
                            // start() or onCreate.
                            PageNavigationUtil.jumpToExam(BreakthroughTaskActivity.this,
                                    item.getExamInfo().getMakeupExamPlanId(), sTrainId, -1L);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called from both the icon and the label of a task. Returns silently without a stage, and
     * shows a toast without navigating when the stage is terminated.
     */
    private void jump(ScheduleResult.Task item) {
        if (sStage == null) {
            return;
        }

        if (sStage.isTerminated()) {
            ToastUtils.showShortToast(R.string.train_terminated);
            return;
        }

        // Type 14 also needs the stage id; every other type goes through the general
        // KnowledgeUtil.jumpTo.
        if (item.getTaskType() == 14) {
            KnowledgeUtil.jumpToExperience(this, sTrainId, sStage.getStageId(), item);
        } else {
            KnowledgeUtil.jumpTo(this, sTrainId, item);
        }
    }

    /**
     * Builds "prefix：task name", where the prefix is a string resource chosen by task type.
     * Unlisted types, such as 5, 12 and 13, get no prefix and no colon, only the name. For type
     * 11, the whole text is replaced by TrainingUtil.getOfflineScore when that returns non-null.
     */
    private String getTaskName(ScheduleResult.Task item) {
        StringBuilder taskName = new StringBuilder();
        switch (item.getTaskType()) {
            case 1:
            case 2:
                taskName.append(getString(R.string.course_online));
                break;
            case 3:
                taskName.append(getString(R.string.to_dolist_EXAM_DETAIL));
                break;
            case 4:
                taskName.append(getString(R.string.homework));
                break;
            case 6:
                taskName.append(getString(R.string.to_dolist_ESTIMATE));
                break;
            case 7:
                taskName.append(getString(R.string.rate));
                break;
            case 8:
                taskName.append(getString(R.string.course_offline));
                break;
            case 9:
                taskName.append(getString(R.string.call_on_duty));
                break;
            case 10:
                taskName.append(getString(R.string.call_off));
                break;
            case 11:
                taskName.append(getString(R.string.offline_score));
                break;
            case 15:
                taskName.append(getString(R.string.scene_train));
                break;
            case 14:
                taskName.append(getString(R.string.task_experience));
                break;
        }
        // A full-width colon separates prefix and name, and is added only when a prefix was
        // written.
        if (taskName.length() > 0) {
            taskName.append("：");
        }
        taskName.append(item.getTaskName());
        if (item.getTaskType() == 11) {
            String score = TrainingUtil.getOfflineScore(item);
            if (score != null) {
                // A non-null score replaces the prefixed name entirely rather than adding to it.
                taskName = new StringBuilder(score);
            }
        }
        return taskName.toString();
    }

}

/*
 * Binds one training task row (a StageAction node) and handles taps on it. The row's padding and
 * rounded corners depend on whether it is the first or last row of its group. Its icon, title,
 * score or time text, progress views and coloured status tag depend on the task type and on the
 * item's status, pass and time fields. setDataAndStatus stores the training, way and post ids and
 * the training status, which the click handlers read later. A row tap checks those values before
 * calling KnowledgeUtil.jumpTo; the separate status button either applies for grading or opens the
 * item.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CaptureActivity;
import com.zalmevik.hiclass.activity.JobDetialsActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ApplyGradeModel;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;

public class TrainingChildProvider extends BaseNodeProvider {

    private static final String TAG = "TrainingChildProvider";
    /**
     * Compared with getOffResultStatus for task types 8 and 11; a value of 0 shows the not-ready
     * tag, hides the status icon and swaps the score text for a fixed string.
     */
    public static final int OFF_CLASS_UNSTART = 0;
    /**
     * 有评分
     */
    public static final int OFF_CLASS_HAVE_SCORE = 1;
    /**
     * 无评分
     */
    public static final int OFF_CLASS_N0_SCORE = 2;
    /**
     * Compared with getStudyType, both for the compulsory tag and to decide whether an AR row
     * (type 19 or 20) shows progress.
     */
    public static final int STUDY_TYPE_COMPULSORY = 1;
    public static final int STUDY_TYPE_ELECTIVE = 2;
    /**
     * Compared with getOffResultPass; any value other than 1 gets the disqualified icon.
     */
    private static final int OFF_CLASS_PASS = 1;
    /**
     * Compared with getPassFlag for task type 12; any other value colours the score text
     * red-orange instead of blue-green.
     */
    private static final int PRACTICAL_PASS = 1;

    private long mStageId = -1;
    /**
     * Stays -1 until setDataAndStatus runs, and onClick does nothing while it is not positive.
     */
    private long mTrainId = -1;
    /**
     * Passed with mPostId to RequestUtil.applyGrade when the status button is tapped.
     */
    private long mWayId = -1;
    private long mPostId = -1;
    /**
     * A value of 2 blocks every row tap with a training-not-started toast.
     */
    private int mStatus;
    private boolean mTerminated;

    @Override
    public int getItemViewType() {
        // View type 1 keeps these rows apart from the type-0 rows of TrainingMixParentProvider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_training_child;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(@NonNull final BaseViewHolder holder, BaseNode baseNode) {
        // The node must be a StageAction; any other node type throws ClassCastException here.
        TrainingDetailListResult.StageAction data = (TrainingDetailListResult.StageAction) baseNode;
        View itemView = holder.itemView;
        // setClipToOutline needs API 21, so on older devices the row corners are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (data.uiEnd) {
                OutlineHelper.setRadius(itemView, 4, Utils.getDimen(8));
            } else {
                // Rows that are not last turn clipping off, so a recycled view that was once the
                // last row does not keep its rounded corners.
                itemView.setClipToOutline(false);
            }
        }
        RelativeLayout view = holder.getView(R.id.rl_train_child);
        // The first row of a group gets getDimen(20) top padding and the last row gets
        // getDimen(20) bottom padding; the rest get getDimen(10). A group with a single row gets
        // 20 on both sides.
        int paddingTop = data.uiStart ? Utils.getDimen(20) : Utils.getDimen(10);
        int paddingBottom = data.uiEnd ? Utils.getDimen(20) : Utils.getDimen(10);
        view.setPadding(0, paddingTop, 0, paddingBottom);
        holder.setImageDrawable(R.id.iv_icon, KnowledgeUtil.getTrainingTypeDrawable(getContext(),
                data.getTaskType(), data.getResourceType(), data.getDocType()));
        holder.setText(R.id.tv_title, data.getTaskName());
        holder.setText(R.id.tv_score_time, KnowledgeUtil.getTrainingText(context, data));
        // Text color, status button, extra text and makeup entry are reset on every bind because
        // holders are reused; the task-type branches below override them where needed.
        holder.setTextColor(R.id.tv_score_time, getContext().getResources().getColor(R.color.color_858585));
        holder.setVisible(R.id.rl_status, false);
        holder.setGone(R.id.tv_extra, true);
        holder.setGone(R.id.ll_makeup_exam, true);
        // The button is made visible only in the task type 12 branch. Status "0" sends a grading
        // request; status "2" opens the item the same way a row tap does. Any other status does
        // nothing.
        holder.getView(R.id.rl_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(data.getStatus())) {
                    RequestUtil.getInstance().applyGrade((Activity) getContext(),
                            data.getTaskId(), mPostId, mWayId,
                            new RequestUtil.RequestCallback<ApplyGradeModel.DataBean>() {
                                @Override
                                public void success(ApplyGradeModel.DataBean result) {
                                    // On success the status changes to "1" and the row is rebound,
                                    // so the button now shows the waiting label. On failure
                                    // nothing changes, the status stays "0", and another tap sends
                                    // the request again.
                                    data.setStatus("1");
                                    getAdapter().notifyItemChanged(holder.getAdapterPosition());
                                }

                                @Override
                                public void fail(int code, String msg) {

                                }
                            });
                } else if ("2".equals(data.getStatus())) {
                    TrainingDetailListResult.StageAction item = (TrainingDetailListResult.StageAction) baseNode;
                    KnowledgeUtil.jumpTo(getContext(), mTrainId, item);
                }
            }
        });

        int taskType = data.getTaskType();
        // Types 1 and 2 set isCourse, and types 19 and 20 set isAR. Courses always show progress,
        // while AR rows show it only when compulsory. For example, an elective type 19 row hides
        // the progress views and gives the title a top margin of getDimen(14).
        boolean isCourse = (taskType == 1) || (taskType == 2);
        boolean isAR = (taskType == 19) || (taskType == 20);
        holder.setVisible(R.id.iv_qr_scan, isAR);
        boolean showProgress = isCourse || (isAR && data.getStudyType() == STUDY_TYPE_COMPULSORY);
        ViewGroup.MarginLayoutParams titleLp = (ViewGroup.MarginLayoutParams)
                holder.getView(R.id.tv_title).getLayoutParams();
        titleLp.topMargin = showProgress ? 0 : Utils.getDimen(14);
        holder.setVisible(R.id.pb_progress, showProgress);
        holder.setVisible(R.id.tv_progress, showProgress);
        if (showProgress) {
            ProgressBar pbProgress = holder.findView(R.id.pb_progress);
            if (pbProgress != null) {
                // The cast to int drops any fraction, while the text beside the bar is formatted
                // by ExamUtil.getScoreString.
                pbProgress.setProgress((int) data.getProgress());
            }
            holder.setText(R.id.tv_progress, ExamUtil.getScoreString(data.getProgress()) + "%");
        }
        // The default is an icon frame only for types 8 and 11; types 3 and 15 set their own
        // visibility further down.
        if (taskType == 8 || taskType == 11) {
            holder.setVisible(R.id.fl_status_tag, true);
        } else {
            holder.setVisible(R.id.fl_status_tag, false);
        }
        // Current time in seconds; the start, end and commit times below are compared against it.
        long currentTimeSec = UtilTools.getTimeInMillis() / 1000L;
        // The tag is made visible again on each bind, because several branches below hide it for
        // reused views.
        holder.setVisible(R.id.tv_tag, true);
        if (isAR) {
            View btnScan = holder.getView(R.id.iv_qr_scan);
            // The scan button works only when the row sits in a JobDetialsActivity. It stores the
            // AR item on that activity before launching CaptureActivity, and in any other host the
            // tap does nothing.
            btnScan.setOnClickListener(v -> {
                if (btnScan.getContext() instanceof JobDetialsActivity) {
                    JobDetialsActivity act = (JobDetialsActivity) btnScan.getContext();
                    act.setCurrentAR(data);
                    CaptureActivity.launch(act, true);
                }
            });
        }
        TextView tvScoreTime = holder.getView(R.id.tv_score_time);
        ViewGroup.LayoutParams lp = tvScoreTime.getLayoutParams();
        // AR rows get a fixed height of getDimen(19) for the score/time text; other rows wrap
        // their content.
        lp.height = isAR ? Utils.getDimen(19) : ViewGroup.LayoutParams.WRAP_CONTENT;
        tvScoreTime.setLayoutParams(lp);

        // Rows that are neither course nor AR get a status tag chosen by task type. Course and AR
        // rows instead get an exemption, compulsory or elective tag.
        if (!isCourse && !isAR) {
            // The order of checks decides the tag. A commit time above zero wins over the time
            // window, a future start shows not ready, and an end time of 0 means no deadline. For
            // example, start 100, end 200, now 250 and no commit gives outdated.
            if (taskType == 6 || taskType == 7) {
                if (data.getCommitTime() > 0) {
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                    holder.setText(R.id.tv_tag, R.string.exam_complete);
                } else if (currentTimeSec < data.getStartTime()) {
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                    holder.setText(R.id.tv_tag, R.string.not_ready);
                } else {
                    if (data.getEndTime() == 0 || data.getEndTime() >= currentTimeSec) {
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_orange_br_corner);
                        holder.setText(R.id.tv_tag, R.string.exam_ongoing);
                    } else {
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                        holder.setText(R.id.tv_tag, R.string.outdated);
                    }
                }
            } else if (taskType == 3) {
                // 考试
                if (data.isExempted()) {
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_shy_blue_br_corner);
                    holder.setText(R.id.tv_tag, R.string.term_exemption);
                } else {
                    // Exam statuses 0 to 4 each map to a tag; any other value hides the tag.
                    switch (data.getExamStatus()) {
                        case 0:
                            holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                            holder.setText(R.id.tv_tag, R.string.exam_ready);
                            break;
                        case 1:
                            holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_orange_br_corner);
                            holder.setText(R.id.tv_tag, R.string.exam_ongoing);
                            break;
                        case 2:
                            holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_blue_br_corner);
                            holder.setText(R.id.tv_tag, R.string.exam_reviewing);
                            break;
                        case 3:
                            holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                            holder.setText(R.id.tv_tag, R.string.exam_complete);
                            break;
                        case 4:
                            holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                            holder.setText(R.id.tv_tag, R.string.exam_absent);
                            break;
                        default:
                            holder.setVisible(R.id.tv_tag, false);
                            break;
                    }
                }
                int examPassFlag = data.getPass();
                // The pass icon shows only when pass is not 2 and allowViewScore is 2 or 3. Pass 1
                // selects the green icon and pass 0 the red one.
                Boolean showPassIcon = data.getPass() != 2 &&
                    (data.getAllowViewScore() == 2 || data.getAllowViewScore() == 3);
                holder.setVisible(R.id.fl_status_tag, showPassIcon);
                if (examPassFlag == 1) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_pass_green);
                } else if (examPassFlag == 0) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_fail_red);
                }
                TrainingDetailListResult.ExamInfo examInfo = data.getExamInfo();
                // The makeup entry appears only when the plan id is positive and its name is
                // non-empty. Tapping it opens that makeup exam for mTrainId, passing -1 as the
                // last argument.
                if (examInfo != null && examInfo.getMakeupExamPlanId() > 0
                    && !TextUtils.isEmpty(examInfo.getMakeupExamPlanName())) {
                    holder.setVisible(R.id.ll_makeup_exam, true);
                    holder.setText(R.id.tv_makeup_name, data.getExamInfo().getMakeupExamPlanName());
                    holder.getView(R.id.ll_makeup_exam).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageNavigationUtil.jumpToExam(context,
                                data.getExamInfo().getMakeupExamPlanId(), mTrainId, -1);
                        }
                    });
                }
            } else if (taskType == 4) {
                // 作业
                switch (data.getWorkStatus()) {
                    case 0:
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                        holder.setText(R.id.tv_tag, R.string.not_ready);
                        break;
                    case 1:
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_orange_br_corner);
                        holder.setText(R.id.tv_tag, R.string.ongoing);
                        break;
                    case 5:
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                        holder.setText(R.id.tv_tag, R.string.exam_complete);
                        break;
                    case 3:
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_blue_light_br_corner);
                        holder.setText(R.id.tv_tag, R.string.job_unreview);
                        break;
                    case 4:
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_blue_br_corner);
                        holder.setText(R.id.tv_tag, R.string.exam_reviewing);
                        break;
                    default:
                        holder.setVisible(R.id.tv_tag, false);
                        break;
                }
            } else if (taskType == 8) {
                // 线下
                if (data.getOffResultStatus() == OFF_CLASS_UNSTART) {
                    holder.setText(R.id.tv_tag, R.string.not_ready);
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                    holder.setVisible(R.id.fl_status_tag, false);
                    holder.setText(R.id.tv_score_time, R.string.offclass_score_s);
                } else {
                    holder.setText(R.id.tv_tag, R.string.exam_complete);
                    holder.setVisible(R.id.fl_status_tag, true);
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                }
                int result = data.getOffResultPass();
                if (result == OFF_CLASS_PASS) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_job_score);
                } else {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_disqualified_tag);
                }

            } else if (taskType == 11) {
                // Same handling as task type 8.
                if (data.getOffResultStatus() == OFF_CLASS_UNSTART) {
                    holder.setText(R.id.tv_tag, R.string.not_ready);
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                    holder.setVisible(R.id.fl_status_tag, false);
                    holder.setText(R.id.tv_score_time, R.string.offclass_score_s);
                } else {
                    holder.setText(R.id.tv_tag, R.string.exam_complete);
                    holder.setVisible(R.id.fl_status_tag, true);
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                }
                int result = data.getOffResultPass();
                if (result == OFF_CLASS_PASS) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_job_score);
                } else {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_disqualified_tag);
                }
            } else if (taskType == 12) {
                // 实操
                holder.setVisible(R.id.tv_tag, false);
                // Type 12 shows the status button in place of the tag. Status "0" gives the apply
                // label, "1" the waiting label and "2" the look label; any other status only gets
                // the greyed background and text color.
                holder.setVisible(R.id.rl_status, true);
                if ("0".equals(data.getStatus())) {
                    holder.setText(R.id.tv_status, R.string.practical_apply);
                    holder.setBackgroundResource(R.id.rl_status, R.drawable.bg_share_selector);
                    holder.setTextColor(R.id.tv_status, getContext().getResources().getColor(R.color.white));
                } else if ("1".equals(data.getStatus())) {
                    holder.setText(R.id.tv_status, R.string.practical_wait);
                    holder.setBackgroundResource(R.id.rl_status, R.color.color_F8F8F8);
                    holder.setTextColor(R.id.tv_status, getContext().getResources().getColor(R.color.color_999999));
                } else if ("2".equals(data.getStatus())) {
                    holder.setText(R.id.tv_status, R.string.practical_look);
                    holder.setBackgroundResource(R.id.rl_status, R.drawable.bg_share_selector);
                    holder.setTextColor(R.id.tv_status, getContext().getResources().getColor(R.color.white));
                } else {
                    holder.setBackgroundResource(R.id.rl_status, R.color.color_F8F8F8);
                    holder.setTextColor(R.id.tv_status, getContext().getResources().getColor(R.color.color_999999));
                }
                // The score text color follows getPassFlag, overriding the grey set at the start
                // of convert.
                if (data.getPassFlag() == PRACTICAL_PASS) {
                    holder.setTextColor(R.id.tv_score_time, getContext().getResources().getColor(R.color.color_00BED7));
                } else {
                    holder.setTextColor(R.id.tv_score_time, getContext().getResources().getColor(R.color.color_FF553C));
                }
            } else if (taskType == 15) {
                // A positive pass value marks the item complete. Otherwise, an end time in the
                // past gives outdated, and this is checked before the start time. A start time in
                // the future gives not ready, and anything else gives ongoing. A zero start or end
                // time is ignored.
                int sceneTrainPass = data.getPass();
                if (sceneTrainPass > 0) {
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                    holder.setText(R.id.tv_tag, R.string.exam_complete);
                } else {
                    if (data.getEndTime() != 0 && data.getEndTime() < currentTimeSec) {
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                        holder.setText(R.id.tv_tag, R.string.outdated);
                    } else if (data.getStartTime() != 0
                            && data.getStartTime() > currentTimeSec) {
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                        holder.setText(R.id.tv_tag, R.string.not_ready);
                    } else {
                        holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_orange_br_corner);
                        holder.setText(R.id.tv_tag, R.string.exam_ongoing);
                    }
                }
                // Any non-zero pass value shows the icon frame; 1 selects the ok image and 2 the
                // no image.
                Boolean showPassIcon = sceneTrainPass != 0;
                holder.setVisible(R.id.fl_status_tag, showPassIcon);
                if (sceneTrainPass == 1) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.pass_ok);
                } else if (sceneTrainPass == 2) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.pass_no);
                }
                holder.setVisible(R.id.tv_extra, true);
                // A total of zero or less means unlimited attempts. Otherwise the remaining count
                // is total minus used, for example 5 total and 2 used shows 3. When used reaches
                // the total, the no-attempts-left text is shown.
                if (data.getTotalTimes() <= 0) {
                    holder.setText(R.id.tv_extra, context.getResources().getString(R.string.train_no_times_limit));
                } else if (data.getUseTimes() < data.getTotalTimes()) {
                    holder.setText(R.id.tv_extra, context.getResources().getString(R.string.train_last_times_d,
                            data.getTotalTimes() - data.getUseTimes()));
                } else {
                    holder.setText(R.id.tv_extra, context.getResources().getString(R.string.train_no_times_last));
                }
            } else {
                holder.setVisible(R.id.tv_tag, false);
            }
        } else {
            // Exemption is checked before study type, so an exempt compulsory row shows the
            // exemption tag.
            if (data.isExempted()) {
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_red_br_corner);
                holder.setText(R.id.tv_tag, R.string.exemption);
            } else if (data.getStudyType() == STUDY_TYPE_COMPULSORY) {
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_red_br_corner);
                holder.setText(R.id.tv_tag, R.string.compulsory);
            } else if (data.getStudyType() == STUDY_TYPE_ELECTIVE) {
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_blue_br_corner);
                holder.setText(R.id.tv_tag, R.string.elective);
            }
        }
        // Runs on every bind, so it reports once for each row that gets bound.
        PagePerformanceReporter.getInstance().report(context, PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
    }

    /**
     * Must run before rows are tapped. Until then mTrainId stays -1 and row taps open nothing.
     */
    public void setDataAndStatus(long trainId, long wayId, long postId,
                                 int status, boolean terminated) {
        mTrainId = trainId;
        mWayId = wayId;
        mPostId = postId;
        mStatus = status;
        mTerminated = terminated;
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode baseNode, int position) {
        super.onClick(helper, view, baseNode, position);
        if (mStatus == 2) {
            Toast.makeText(getContext(), R.string.training_not_started, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mTrainId > 0) {
            TrainingDetailListResult.StageAction item = (TrainingDetailListResult.StageAction) baseNode;
            if (item.getStartTime() > 0 && item.getStartTime() > (UtilTools.getTimeInMillis() / 1000)) {
                ToastUtils.showShortToast(R.string.not_ready);
                return;
            }
            if (!item.isEnabled()) {
                ToastUtils.showShortToast(R.string.learn_by_order);
                return;
            }

            if (12 == item.getTaskType()) {
                return;
            }
            KnowledgeUtil.jumpTo(getContext(), mTrainId, item);
        }

    }

}

/*
 * Binds one schedule task node in a node-tree list by stacking the task and each of its sub-tasks
 * as rows inside the outer row's container. For every row, showContent picks the type label,
 * status text, colours, dimming and click targets from the task type, its status fields and the
 * current time in seconds. The context and colour values are resolved on the first bind and cached
 * in fields for later binds. Row clicks go to navigation helpers with the train id from
 * setTrainId, while attendance clicks go to the listener. Experience rows look up their stage in
 * the list passed to setData.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MapActivity;
import com.zalmevik.hiclass.adapter.TrainingScheduleAdapter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ScheduleMixResult;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class TrainingMixChildProvider extends BaseNodeProvider {

    /**
     * Tag for the debug logs written when a row is skipped, when a makeup exam is checked and when
     * stages are scanned.
     */
    private static String TAG = TrainingMixChildProvider.class.getSimpleName();

    /**
     * Stays -1 until setTrainId is called. It is passed into every navigation call made from a
     * click, so it should be set before rows are bound and clicked.
     */
    private long mTrainId = -1;
    /**
     * Null until the first convert call. That null check is the signal to resolve the context and
     * the colour fields below.
     */
    private Context mContext;
    private TrainingScheduleAdapter.ScheduleClickListener mListener;
    /**
     * The six colour fields are filled from resources in one step on the first convert call, so
     * they hold 0 before any row is bound.
     */
    private int mGrey;
    private int mBlue;
    private int mPrimary;
    private int mGreen;
    private int mYellow;
    private int mRed;
    /**
     * Node list that getStageId scans. It starts empty, so getStageId returns -1 until setData is
     * called.
     */
    private List<BaseNode> mData = new ArrayList<>();
    private boolean mTerminated;

    /**
     * The listener may be null. Every attendance click checks it before calling it.
     */
    public TrainingMixChildProvider(TrainingScheduleAdapter.ScheduleClickListener listener) {
        mListener = listener;
    }

    public void setTerminated(boolean terminated) {
        mTerminated = terminated;
    }

    public void setTrainId(long trainId) {
        mTrainId = trainId;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen by getStageId. A
     * null list makes the next getStageId call throw.
     */
    public void setData(List<BaseNode> data) {
        mData = data;
    }

    /**
     * The node adapter sends the nodes whose item type is 1 to this provider.
     */
    @Override
    public int getItemViewType() {
        return 1;
    }

    /**
     * Outer row layout. convert takes its ll_items container and fills it with one inflated row
     * per task.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_training_mix_schedule_item;
    }

    /**
     * Builds the group for one node: first the task's own row, then one row per sub-task in list
     * order, all added to the same container. showContent fills each row and receives the outer
     * holder so an exam row can change the container's padding.
     */
    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode baseNode) {
        // The context and colours are fetched only once and reused on every later bind of this
        // provider.
        if (mContext == null) {
            mContext = getContext();

            Resources res = mContext.getResources();
            mGrey = res.getColor(R.color.color_858585);
            mBlue = mContext.getResources().getColor(R.color.color_4A90E2);
            mPrimary = mContext.getResources().getColor(R.color.color_00BED7);
            mGreen = mContext.getResources().getColor(R.color.color_14BE6E);
            mYellow = mContext.getResources().getColor(R.color.color_FF8500);
            mRed = mContext.getResources().getColor(R.color.color_FF4B4B);
        }

        // Wraps the recycled outer row. Only its llItems is used here, and it is also passed on as
        // parentVH.
        MixVH holder = new MixVH(baseViewHolder);
        // The cast requires the node to be a ScheduleResult.Task; any other node type throws
        // ClassCastException here.
        final ScheduleResult.Task item = (ScheduleResult.Task) baseNode;

        // A recycled outer row still holds the rows of its previous task. Without this clear, the
        // rows would pile up on every rebind.
        holder.llItems.removeAllViews();
        // Inflating with attachToRoot false applies the container's layout params. The view is
        // then added explicitly after showContent has filled it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_training_schedule_item_pure, holder.llItems, false);
        showContent(item, new MixVH(view), holder);
        holder.llItems.addView(view);

        // A null sub-task list leaves only the parent row. For example, a task with two sub-tasks
        // produces three rows in the container. A null entry in the list still adds a row, but
        // showContent leaves that row blank.
        if (item.getSubTasks() != null) {
            for (final ScheduleResult.Task task : item.getSubTasks()) {
                View subView = LayoutInflater.from(mContext).inflate(R.layout.item_training_schedule_item_pure, holder.llItems, false);
                showContent(task, new MixVH(subView), holder);
                holder.llItems.addView(subView);
            }
        }
    }

    /**
     * Fills one freshly inflated row, so any view that a branch does not touch keeps its layout
     * default. Task types without a case only get the alpha reset and the performance report.
     */
    private void showContent(final ScheduleResult.Task item, MixVH holder, MixVH parentVH) {
        // A null task returns before the performance report is sent. The row keeps its inflated
        // defaults.
        if (item == null) {
            Log.d(TAG, "showContent: item is null");
            return;
        }

        TextView tvType = holder.tvType;
        TextView tvTitle = holder.tvTitle;
        TextView tvHandle = holder.tvHandle;
        TextView tvDateTime = holder.tvDateTime;
        TextView tvTime = holder.tvTime;
        TextView tvExtra = holder.tvExtra;
        TextView tvRange = holder.tvRange;
        TextView tvProgress = holder.tvProgress;
        ProgressBar pbProgress = holder.pbProgress;
        ImageView ivPass = holder.ivPass;
        LinearLayout llMakeupExam = holder.llMakeupExam;
        TextView tvMakeupExamName = holder.tvMakeupExamName;

        // Expired tasks dim these three views to 0.5 further down. The reset keeps every other row
        // fully opaque.
        tvTitle.setAlpha(1f);
        tvHandle.setAlpha(1f);
        tvDateTime.setAlpha(1f);

        // 当前时间
        long currentTime = UtilTools.getTimeInMillis() / 1000;

        // Branches on the task type. Each branch sets which views are visible, their texts and
        // colours, and the click targets for that kind of task.
        switch (item.getTaskType()) {
        // Types 1 and 2 share one branch that shows the learning progress.
        case 1: // 线上课程
        case 2:
            tvProgress.setVisibility(View.VISIBLE);
            pbProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(ExamUtil.getScoreString(item.getProgress()) + "%");
            // The cast drops the fraction, so a progress of 99.9 fills the bar to 99. The text
            // beside it is formatted from the unrounded value by ExamUtil.
            pbProgress.setProgress((int) item.getProgress());

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.course_online);
            tvTitle.setText(item.getTaskName());
            // INVISIBLE hides the handle but keeps its space, so the layout of the row does not
            // shift.
            tvHandle.setVisibility(View.INVISIBLE);
            tvDateTime.setText(mContext.getString(R.string.class_time, TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            tvExtra.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> jump(item)
            );

            break;
        case 3: // 考试

            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.to_dolist_EXAM_DETAIL);
            tvTitle.setText(item.getTaskName());
            tvHandle.setVisibility(View.VISIBLE);

            // The exam status selects the handle text and colour. The date line, attempt count and
            // clicks below apply to every status.
            switch (item.getExamStatus()) {
            case 0: // 未开始
                // A not-started exam reads as "exam now" once inTime says the current time is
                // inside the window. Otherwise it reads as not ready.
                if (inTime(item.getStartTime(), item.getEndTime())) {
                    tvHandle.setText(R.string.exam_now);
                    tvHandle.setTextColor(mPrimary);
                } else {
                    tvHandle.setText(R.string.not_ready);
                    tvHandle.setTextColor(mGrey);
                }
                break;
            case 1: // 考试中
                tvHandle.setText(R.string.exam_now);
                tvHandle.setTextColor(mPrimary);
                break;
            case 2: // 阅卷中
                tvHandle.setText(R.string.exam_reviewing);
                tvHandle.setTextColor(mBlue);
                break;
            case 3: // 已完成
                // Only the score-visibility values 2 and 3 show pass or fail. Any other value
                // shows a neutral "complete".
                if (item.getAllowViewScore() == 3
                        || item.getAllowViewScore() == 2) {
                    tvHandle.setText(item.isPassed() ? R.string.passed : R.string.not_passed);
                    tvHandle.setTextColor(item.isPassed() ? mGreen : mRed);
                } else {
                    tvHandle.setText(R.string.exam_complete);
                    tvHandle.setTextColor(mGrey);
                }
                break;
            case 4: // 缺考
                tvHandle.setText(R.string.exam_absent);
                tvHandle.setTextColor(mRed);
                break;
            default:
                tvHandle.setVisibility(View.VISIBLE);
                break;
            }

            tvDateTime.setText(mContext.getString(R.string.exam_time, TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            tvExtra.setVisibility(View.VISIBLE);
            // A limit of 0 or less shows "no limit". Otherwise the remaining count comes from
            // getExamAvaiNum. For example, a limit of 3 with 1 attempt left shows 1.
            if (item.getExamAllowNum() <= 0) {
                tvExtra.setText(mContext.getString(R.string.times_remain_s, mContext.getString(R.string.no_limit)));
            } else {
                tvExtra.setText(mContext.getString(R.string.times_remain_s, item.getExamAvaiNum() + ""));
            }
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            // The row and the handle both open the same task page through jump.
            holder.itemView.setOnClickListener(view -> {
                jump(item);
            });
            tvHandle.setOnClickListener(view -> {
                jump(item);
            });

            //补考处理
            TrainingDetailListResult.ExamInfo examInfo = item.getExamInfo();
            Log.d(TAG, "showContent: 显示补考：examInfo" + examInfo);

            // The makeup entry appears only when both the plan id is positive and the plan name is
            // non-empty. Otherwise the entry keeps its inflated visibility.
            if (examInfo != null && examInfo.getMakeupExamPlanId() > 0 && !TextUtils.isEmpty(examInfo.getMakeupExamPlanName())) {
                llMakeupExam.setVisibility(View.VISIBLE);
                tvMakeupExamName.setText(item.getExamInfo().getMakeupExamPlanName());
                // The padding is set on the outer container shared by every row of this node. One
                // exam with a makeup plan therefore changes the bottom padding of the whole group.
                parentVH.llItems.setPadding(
                        0, 0, 0,
                        (int) mContext.getResources()
                                .getDimension(R.dimen.webdemen_0));

                // The makeup click opens the makeup exam plan by its own id, not the task that was
                // tapped.
                llMakeupExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageNavigationUtil.jumpToExam(context, item.getExamInfo().getMakeupExamPlanId(), mTrainId, -1);
                    }
                });
            }

            break;
        // Homework: the work status sets the handle first, then the commit time and end time
        // decide the date line and the overdue hint.
        case 4: // 作业
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.homework);
            tvTitle.setText(item.getTaskName());
            tvHandle.setVisibility(View.VISIBLE);
            // Any status without a case, including 2, hides the handle.
            switch (item.getWorkStatus()) {
            case 0: // 未开始
                tvHandle.setText(R.string.not_ready);
                tvHandle.setTextColor(mGrey);
                tvExtra.setVisibility(View.GONE);
                break;
            case 1: // 作答中
                tvHandle.setText(R.string.job_doing);
                tvHandle.setTextColor(mYellow);
                tvExtra.setVisibility(View.GONE);
                break;
            case 3: // 待批阅
                tvHandle.setText(R.string.job_unreview);
                tvHandle.setTextColor(mBlue);
                tvExtra.setVisibility(View.GONE);
                break;
            case 4: // 批阅中
                tvHandle.setText(R.string.exam_reviewing);
                tvHandle.setTextColor(mBlue);
                tvExtra.setVisibility(View.GONE);
                break;
            case 5: // 已批阅
                tvHandle.setText(R.string.exam_complete);
                tvHandle.setTextColor(mGrey);
                tvExtra.setVisibility(View.GONE);
                break;
            default:
                tvHandle.setVisibility(View.GONE);
                break;
            }
            // Once the homework has been committed, the date line shows the commit time and the
            // extra line is hidden, whatever the status branch set.
            if (item.getCommitTime() > 0) {
                tvDateTime.setText(mContext.getString(R.string.offclass_work_commit_time, TimeUtil.getMonthDateHourMinute(item.getCommitTime())));
                tvExtra.setVisibility(View.GONE);
            } else {
                tvDateTime.setText(mContext.getString(R.string.deadline_s, TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));

                // An uncommitted task past a positive end time shows the yellow "complete asap"
                // hint. For example, with end 1000 and now 1001 the hint shows; with end 0 it
                // never shows.
                if (item.getEndTime() > 0 && UtilTools.getTimeInMillis() / 1000 > item.getEndTime()) {
                    tvExtra.setVisibility(View.VISIBLE);
                    tvExtra.setText(R.string.complete_asap);
                    tvExtra.setTextColor(mYellow);
                } else {
                    tvExtra.setVisibility(View.GONE);
                }
            }

            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                jump(item);
            });
            tvHandle.setOnClickListener(view -> {
                jump(item);
            });
            break;
        // The checks run in order: committed, then not started, then expired (dimmed), then open.
        // A task committed after its end time therefore reads as finished, not expired.
        case 6:
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.to_dolist_ESTIMATE);
            tvTitle.setText(item.getTaskName());
            tvHandle.setVisibility(View.VISIBLE);

            if (item.getCommitTime() > 0) {
                tvHandle.setText(R.string.job_finish);
                tvHandle.setTextColor(mGrey);
            } else if (item.getStartTime() > 0 && currentTime < item.getStartTime()) {
                tvHandle.setText(R.string.not_ready);
                tvHandle.setTextColor(mGrey);
            } else if (item.getEndTime() > 0 && currentTime > item.getEndTime()) {
                tvTitle.setAlpha(0.5f);
                tvHandle.setAlpha(0.5f);
                tvDateTime.setAlpha(0.5f);
                tvHandle.setText(R.string.offclass_question_invalid);
                tvHandle.setTextColor(mGrey);
            } else {
                tvHandle.setText(R.string.join_in_now);
                tvHandle.setTextColor(mPrimary);
            }

            // After commit, the date line shows the commit time instead of the open window.
            if (item.getCommitTime() > 0) {
                tvDateTime.setText(mContext.getString(R.string.offclass_work_commit_time,
                        TimeUtil.getMonthDateHourMinute(item.getCommitTime())));
            } else {
                tvDateTime.setText(mContext.getString(R.string.question_time_s,
                        TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            }
            tvExtra.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                jump(item);
            });
            tvHandle.setOnClickListener(view -> {
                jump(item);
            });
            break;
        // Offline course rows have no handle. The extra line shows the lecturer, or "-" when none
        // is set. The row click calls KnowledgeUtil.jumpTo directly, the same target jump uses.
        case 8: // 线下课程
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.course_offline);
            tvTitle.setText(item.getTaskName());
            tvHandle.setVisibility(View.GONE);
            tvDateTime.setText(mContext.getString(R.string.class_time, TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            tvExtra.setVisibility(View.VISIBLE);
            tvExtra.setText(mContext.getString(R.string.instructor_s, TextUtils.isEmpty(item.getLecturer()) ? "-" : item.getLecturer()));
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                KnowledgeUtil.jumpTo(mContext, mTrainId, item);
            });
            break;
        // Uses the same committed / not started / expired / open order as type 6, with different
        // labels on the date line.
        case 7:
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.rate);
            tvTitle.setText(item.getTaskName());
            tvHandle.setVisibility(View.VISIBLE);

            if (item.getCommitTime() > 0) {
                tvHandle.setText(R.string.job_finish);
                tvHandle.setTextColor(mGrey);
            } else if (item.getStartTime() > 0 && currentTime < item.getStartTime()) {
                tvHandle.setText(R.string.not_ready);
                tvHandle.setTextColor(mGrey);
            } else if (item.getEndTime() > 0 && currentTime > item.getEndTime()) {
                tvTitle.setAlpha(0.5f);
                tvHandle.setAlpha(0.5f);
                tvDateTime.setAlpha(0.5f);
                tvHandle.setText(R.string.offclass_question_invalid);
                tvHandle.setTextColor(mGrey);
            } else {
                tvHandle.setText(R.string.join_in_now);
                tvHandle.setTextColor(mPrimary);
            }

            if (item.getCommitTime() > 0) {
                tvDateTime.setText(mContext.getString(R.string.offclass_work_commit_time,
                        TimeUtil.getMonthDateHourMinute(item.getCommitTime())));
            } else {
                tvDateTime.setText(mContext.getString(R.string.comment_time,
                        TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            }
            tvExtra.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                jump(item);
            });
            tvHandle.setOnClickListener(view -> {
                jump(item);
            });
            break;
        // Check-in rows: the handle starts in the primary colour, and enable records whether a
        // check-in can be made from the handle.
        case 9: // 签到
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.call_on_duty);
            tvTitle.setText(item.getTaskName());
            tvHandle.setVisibility(View.VISIBLE);
            tvHandle.setTextColor(mPrimary);

            boolean enable = false;
            if (item.getAttendanceRequires() != null) {
                // Uncommitted: the task reads as absent once now is more than the late threshold
                // past the end. The threshold is in minutes, and 60L turns it into seconds in long
                // arithmetic. For example, end 10000 with threshold 5 becomes absent when now
                // exceeds 10300. An end time of 0 never turns absent.
                if (item.getCommitTime() <= 0) {
                    if (item.getAttendanceRequires().getEndTime() > 0
                            && (UtilTools.getTimeInMillis() / 1000 - item.getAttendanceRequires().getEndTime()) >
                            item.getAttendanceRequires().getLateArrivalThreshold() * 60L) {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.GONE);
                        tvHandle.setText(R.string.absent);
                        tvHandle.setTextColor(mRed);
                    } else {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.GONE);
                        tvHandle.setText(R.string.call_on_duty_now);
                        tvHandle.setTextColor(mPrimary);
                        enable = true;
                    }
                } else {
                    // Committed: the check-in is late when the commit time is past a positive end
                    // time. The late threshold does not apply here. Both cases show the commit
                    // time as hour and minute.
                    if (item.getAttendanceRequires().getEndTime() > 0
                            && item.getCommitTime() > item.getAttendanceRequires().getEndTime()) {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);
                        tvHandle.setText(R.string.late);
                        tvHandle.setTextColor(mYellow);
                        tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()));
                        tvTime.setTextColor(mYellow);
                    } else {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);
                        tvHandle.setText(R.string.on_duty);
                        tvHandle.setTextColor(mGrey);
                        tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()));
                        tvTime.setTextColor(mGrey);
                    }
                }

                // The date line uses the attendance window, not the task's own start and end
                // times.
                tvDateTime.setText(mContext.getString(R.string.call_on_duty_time,
                        TimeUtil.getTrainScheduleTime(item.getAttendanceRequires().getStartTime(), item.getAttendanceRequires().getEndTime())));

                // The location line and the map link appear only when both coordinates are
                // non-empty strings.
                if (!TextUtils.isEmpty(item.getAttendanceRequires().getLatitude())
                        && !TextUtils.isEmpty(item.getAttendanceRequires().getLongitude())) {
                    tvExtra.setVisibility(View.VISIBLE);
                    // 签到地点内容为空
                    tvExtra.setText(mContext.getString(R.string.call_on_duty_location, ""));
                    // 打开地图
                    tvRange.setVisibility(View.VISIBLE);
                    tvRange.setOnClickListener(view -> {
                        try {
                            // A coordinate that fails to parse, or any other error while opening
                            // the map, is swallowed, so the tap does nothing.
                            MapActivity.start(mContext, Double.parseDouble(item.getAttendanceRequires().getLatitude()), Double.parseDouble(item.getAttendanceRequires().getLongitude()), item.getAttendanceRequires().getRadius());
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    tvExtra.setVisibility(View.GONE);
                    tvRange.setVisibility(View.GONE);
                }
            } else {
                // Without attendance requirements there is no window. An uncommitted task can
                // always be checked in, and the handle keeps the primary colour set above.
                if (item.getCommitTime() <= 0) {
                    enable = true;
                    tvHandle.setText(R.string.call_on_duty_now);
                } else {
                    tvHandle.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    tvHandle.setText(R.string.on_duty);
                    tvHandle.setTextColor(mGrey);
                    tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()));
                    tvTime.setTextColor(mGrey);
                }
                tvDateTime.setText(mContext.getString(R.string.call_on_duty_time, mContext.getString(R.string.no_time_limit)));
                tvExtra.setVisibility(View.GONE);
                tvRange.setVisibility(View.GONE);
            }
            // Only the "check in now" states attach a listener; every other state clears it with
            // null. Before a positive start time, a tap shows a toast instead of calling the
            // listener.
            tvHandle.setOnClickListener(enable ? view -> {
                if (item.getAttendanceRequires() != null
                        && item.getAttendanceRequires().getStartTime() > 0
                        && UtilTools.getTimeInMillis() / 1000 < item.getAttendanceRequires().getStartTime()) {
                    ToastUtils.showShortToast(R.string.duty_on_not_start);
                } else {
                    if (mListener != null) {
                        mListener.callOnDuty(item);
                    }
                }
            } : null);
            // The row itself is not clickable; only the handle carries the check-in action.
            holder.itemView.setOnClickListener(null);
            break;
        // Check-out rows: clickable records whether the handle triggers callOnDuty.
        case 10: // 签退
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.call_off);
            tvTitle.setText(item.getTaskName());

            boolean clickable = false;
            if (item.getAttendanceRequires() != null) {
                // Uncommitted check-out uses the same absent rule as check-in: end time plus the
                // threshold in minutes, converted to seconds.
                if (item.getCommitTime() <= 0) {
                    tvTime.setVisibility(View.GONE);
                    if (item.getAttendanceRequires().getEndTime() > 0
                            && (UtilTools.getTimeInMillis() / 1000 - item.getAttendanceRequires().getEndTime()) >
                            item.getAttendanceRequires().getLateArrivalThreshold() * 60L) {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvHandle.setText(R.string.absent);
                        tvHandle.setTextColor(mRed);
                    } else {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvHandle.setText(R.string.call_off_now);
                        tvHandle.setTextColor(mPrimary);
                        clickable = true;
                    }
                } else {
                    // A commit before a positive start time counts as an early check-out, shown in
                    // yellow with the commit time.
                    if (item.getAttendanceRequires().getStartTime() > 0
                            && item.getCommitTime() < item.getAttendanceRequires().getStartTime()) {
                        tvHandle.setVisibility(View.VISIBLE);
                        tvHandle.setText(R.string.early_off);
                        tvHandle.setTextColor(mYellow);
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setTextColor(mYellow);
                        // Within the end time plus the threshold, the early check-out can still be
                        // redone: the handle stays clickable and the time shows a refresh suffix.
                        if (item.getAttendanceRequires().getEndTime() > 0
                                && (UtilTools.getTimeInMillis() / 1000 - item.getAttendanceRequires().getEndTime()) >
                                item.getAttendanceRequires().getLateArrivalThreshold() * 60L) {
                            tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()));
                        } else {
                            // 刷新
                            clickable = true;
                            tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()) + " " + mContext.getString(R.string.refresh));
                            // callOnClick runs the handle's listener at tap time, so the listener
                            // assigned further down is the one that runs.
                            tvTime.setOnClickListener(view -> {
                                holder.tvHandle.callOnClick();
                            });
                        }
                    } else {
                        // A commit at or after the start time, or with no start time, reads as a
                        // normal check-out.
                        tvHandle.setVisibility(View.VISIBLE);
                        tvHandle.setText(R.string.off_duty);
                        tvHandle.setTextColor(mGrey);
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()));
                        tvTime.setTextColor(mGrey);
                    }
                }

                tvDateTime.setText(mContext.getString(R.string.call_off_duty_time,
                        TimeUtil.getTrainScheduleTime(item.getAttendanceRequires().getStartTime(), item.getAttendanceRequires().getEndTime())));

                if (!TextUtils.isEmpty(item.getAttendanceRequires().getLatitude())
                        && !TextUtils.isEmpty(item.getAttendanceRequires().getLongitude())) {
                    tvExtra.setVisibility(View.VISIBLE);
                    // 地点内容为空
                    tvExtra.setText(mContext.getString(R.string.call_on_duty_location, ""));
                    // 打开地图
                    tvRange.setVisibility(View.VISIBLE);
                    tvRange.setOnClickListener(view -> {
                        try {
                            MapActivity.start(mContext, Double.parseDouble(item.getAttendanceRequires().getLatitude()), Double.parseDouble(item.getAttendanceRequires().getLongitude()), item.getAttendanceRequires().getRadius());
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    tvExtra.setVisibility(View.GONE);
                    tvRange.setVisibility(View.GONE);
                }
            } else {
                // Without requirements, an uncommitted task can always be checked out and the date
                // line shows no time limit.
                if (item.getCommitTime() <= 0) {
                    tvHandle.setVisibility(View.VISIBLE);
                    tvHandle.setText(R.string.call_off_now);
                    tvHandle.setTextColor(mPrimary);
                    tvTime.setVisibility(View.GONE);
                    clickable = true;
                } else {
                    tvHandle.setVisibility(View.VISIBLE);
                    tvHandle.setText(R.string.off_duty);
                    tvHandle.setTextColor(mGrey);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(TimeUtil.getHourMinute(item.getCommitTime()));
                    tvTime.setTextColor(mGrey);
                }
                tvDateTime.setText(mContext.getString(R.string.call_off_duty_time, mContext.getString(R.string.no_time_limit)));
                tvExtra.setVisibility(View.GONE);
                tvRange.setVisibility(View.GONE);
            }
            // Unlike check-in, no start-time check is made here. A tap calls callOnDuty directly
            // whenever the handle is clickable.
            tvHandle.setOnClickListener(clickable ? view -> {
                if (mListener != null) {
                    mListener.callOnDuty(item);
                }
            } : null);
            holder.itemView.setOnClickListener(null);
            break;
        case 11:
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.offline_score);
            tvTitle.setText(item.getTaskName());

            tvHandle.setVisibility(View.VISIBLE);
            tvDateTime.setVisibility(View.VISIBLE);

            // Result status 1 means scored. Evaluation type 1 shows the numeric score; any other
            // type shows "--" in place of a number.
            if (item.getOffResultStatus() == 1) {
                tvHandle.setText(item.isPassed() ? R.string.qualified : R.string.not_qualified);
                if (item.getOffResultEvalType() == 1) {
                    tvDateTime.setText(mContext.getString(R.string.train_score_s, mContext.getString(R.string.course_score_f, ExamUtil.getScoreString(item.getOffResultScore()))));
                } else {
                    tvDateTime.setText(mContext.getString(R.string.train_score_s, "--"));
                }
                tvHandle.setTextColor(item.isPassed() ? mGreen : mRed);
            } else {
                // Unscored rows show "--" and also grey the date line, which the scored branch
                // leaves at its layout colour.
                tvHandle.setText(R.string.not_scored);
                tvHandle.setTextColor(mGrey);
                tvDateTime.setText(mContext.getString(R.string.train_score_s, "--"));
                tvDateTime.setTextColor(mGrey);
            }

            tvExtra.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            // Offline score rows have no click actions at all.
            tvHandle.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            break;
        case 14:
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.task_experience);
            tvTitle.setText(item.getTaskName());

            tvHandle.setVisibility(View.VISIBLE);
            tvDateTime.setText(mContext.getString(R.string.experience_time_s,
                    TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            tvExtra.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            // Any completion status above 0 counts as finished. After that the order is not
            // started, expired (dimmed), then open for writing.
            if (item.getTaskCompleteStatus() > 0) {
                tvHandle.setText(R.string.job_finish);
                tvHandle.setTextColor(mGrey);
            } else if (item.getStartTime() > 0 && currentTime < item.getStartTime()) {
                tvHandle.setText(R.string.not_ready);
                tvHandle.setTextColor(mGrey);
            } else if (item.getEndTime() > 0 && currentTime > item.getEndTime()) {
                tvTitle.setAlpha(0.5f);
                tvHandle.setAlpha(0.5f);
                tvDateTime.setAlpha(0.5f);
                tvHandle.setText(R.string.outdated);
                tvHandle.setTextColor(mGrey);
            } else {
                tvHandle.setText(R.string.write_experience);
                tvHandle.setTextColor(mPrimary);
            }
            // Before a positive start time the row gets no click listener. After that, the click
            // passes the stage found by getStageId, which is -1 when no stage holds the task.
            if (item.getStartTime() <= 0 || currentTime >= item.getStartTime()) {
                holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpToExperience(mContext, mTrainId
                        , getStageId(item), item));
            }
            break;
        case 15:
            tvProgress.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(R.string.task_scene_train);
            tvTitle.setText(item.getTaskName());
            tvDateTime.setText(mContext.getString(R.string.train_test_time_s,
                    TimeUtil.getTrainScheduleTime(item.getStartTime(), item.getEndTime())));
            tvExtra.setVisibility(View.VISIBLE);
            // A total of 0 or less means unlimited attempts. Otherwise the remaining count is the
            // total minus the used count. For example, total 5 and used 2 shows 3; used 5 shows
            // that none are left.
            if (item.getTotalTimes() <= 0) {
                tvExtra.setText(context.getResources().getString(R.string.train_no_times_limit));
            } else if (item.getUseTimes() < item.getTotalTimes()) {
                tvExtra.setText(mContext.getResources().getString(R.string.train_last_times_online_d,
                        item.getTotalTimes() - item.getUseTimes()));
            } else {
                tvExtra.setText(context.getResources().getString(R.string.train_no_times_last));
            }
            tvTime.setVisibility(View.GONE);
            tvRange.setVisibility(View.GONE);
            // The handle is visible only while pass is 0, but its text is still set below when it
            // is hidden.
            tvHandle.setVisibility(item.getPass() == 0 ? View.VISIBLE : View.GONE);
            // Expiry is checked before the not-started state, the reverse of the order the other
            // task types use.
            if (item.getEndTime() > 0 && currentTime > item.getEndTime()) {
                tvTitle.setAlpha(0.5f);
                tvExtra.setAlpha(0.5f);
                tvDateTime.setAlpha(0.5f);
                tvHandle.setText(R.string.outdated);
                tvHandle.setTextColor(mGrey);
            } else {
                if (item.getStartTime() > 0 && currentTime < item.getStartTime()) {
                    tvHandle.setText(R.string.not_ready);
                    tvHandle.setTextColor(mGrey);
                } else {
                    tvHandle.setText(R.string.ongoing);
                    tvHandle.setTextColor(mPrimary);
                }
            }
            // Pass 1 shows the success badge. Any other non-zero value shows the failure badge.
            if (item.getPass() == 0) {
                ivPass.setVisibility(View.GONE);
            } else {
                ivPass.setVisibility(View.VISIBLE);
                ivPass.setImageResource(item.getPass() == 1 ? R.drawable.pass_ok : R.drawable.pass_no);
            }
            holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpToTrainScene(mContext, -1, mTrainId
                    , item.getSceneId()));
            break;
        }
        // Reported once for each row that passes the null check, whatever its task type.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
    }

    /**
     * Shared click target for the online course, exam, homework and rated task rows.
     */
    private void jump(ScheduleResult.Task item) {
        KnowledgeUtil.jumpTo(mContext, mTrainId, item);
    }

    /**
     * A bound of 0 or less counts as unbounded. The window includes its start but not its end. For
     * example, with start 100 and end 200, a current time of 100 is inside and 200 is not. With
     * start 0 and end 200, a current time of 150 is inside.
     */
    private boolean inTime(long start, long end) {
        if (start <= 0 && end <= 0) {
            return true;
        } else {
            long current = UtilTools.getTimeInMillis() / 1000;
            if (start <= 0) {
                return current < end;
            } else if (end <= 0) {
                return current >= start;
            } else {
                return current >= start && current < end;
            }
        }
    }

    /**
     * Finds the stage whose action list contains a task with the same id and returns the first
     * match in data order. Returns -1 when no stage holds it. Every stage action is read as a Task,
     * so the lists must hold only tasks.
     */
    private long getStageId(ScheduleResult.Task item) {
        for (int i = 0; i < mData.size(); i++) {
            // Nodes in mData that are not stages are skipped.
            if (mData.get(i) instanceof ScheduleMixResult.Stage) {
                ScheduleMixResult.Stage stage = (ScheduleMixResult.Stage) mData.get(i);
                Log.d(TAG, "getStageId: stageId=" + stage.getStageId());

                for (int j = 0; j < stage.getStageActionList().size(); j++) {
                    if (stage.getStageActionList().get(j).getTaskId() == item.getTaskId()) {
                        return stage.getStageId();
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Holds the views of either the outer row or a pure task row. A field whose id is not in the
     * wrapped layout is left null, so each caller uses only the fields its own layout provides.
     */
    class MixVH {
        private View itemView;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvHandle;
        private TextView tvDateTime;
        private TextView tvExtra;
        private TextView tvTime;
        private TextView tvRange;
        private TextView tvProgress;
        private ProgressBar pbProgress;
        private LinearLayout llItems;
        private ImageView ivPass;
        private LinearLayout llMakeupExam;
        private TextView tvMakeupExamName;

        /**
         * Used for the recycled outer row handed in by the adapter.
         */
        public MixVH(BaseViewHolder baseViewHolder) {
            itemView = baseViewHolder.itemView;
            tvType = baseViewHolder.findView(R.id.tv_type);
            tvTitle = baseViewHolder.findView(R.id.tv_title);
            tvHandle = baseViewHolder.findView(R.id.tv_handle);
            tvDateTime = baseViewHolder.findView(R.id.tv_date_time);
            tvTime = baseViewHolder.findView(R.id.tv_time);
            tvExtra = baseViewHolder.findView(R.id.tv_extra);
            tvRange = baseViewHolder.findView(R.id.tv_range);
            tvProgress = baseViewHolder.findView(R.id.tv_progress);
            pbProgress = baseViewHolder.findView(R.id.pb_progress);
            llItems = baseViewHolder.findView(R.id.ll_items);
            ivPass = baseViewHolder.findView(R.id.iv_pass);
            llMakeupExam = baseViewHolder.findView(R.id.ll_makeup_exam);
            tvMakeupExamName = baseViewHolder.findView(R.id.tv_makeup_name);
        }

        /**
         * Used for each freshly inflated task row, whether it shows the parent task or a sub-task.
         */
        public MixVH(View rootView) {
            itemView = rootView;
            tvType = rootView.findViewById(R.id.tv_type);
            tvTitle = rootView.findViewById(R.id.tv_title);
            tvHandle = rootView.findViewById(R.id.tv_handle);
            tvDateTime = rootView.findViewById(R.id.tv_date_time);
            tvTime = rootView.findViewById(R.id.tv_time);
            tvExtra = rootView.findViewById(R.id.tv_extra);
            tvRange = rootView.findViewById(R.id.tv_range);
            tvProgress = rootView.findViewById(R.id.tv_progress);
            pbProgress = rootView.findViewById(R.id.pb_progress);
            llItems = rootView.findViewById(R.id.ll_items);
            ivPass = rootView.findViewById(R.id.iv_pass);
            llMakeupExam = rootView.findViewById(R.id.ll_makeup_exam);
            tvMakeupExamName = rootView.findViewById(R.id.tv_makeup_name);
        }
    }
}

/*
 * Renders a training schedule as a RecyclerView list with three row kinds. Date rows draw a
 * timeline marker. Record rows show one task. Course rows stack the course and its sub-tasks in
 * one container. onCreateViewHolder picks the layout and, on its first call, caches colours and
 * ring drawables from the parent's context. Every bind path reads that cached context and those
 * colours, so rows can only be bound after a view holder has been created. Both record and course
 * rows go through showContent, which switches on the task type to set labels, colours and click
 * targets. Taps open task screens through utility and activity helpers, or hand attendance tasks
 * to the ScheduleClickListener.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MapActivity;
import com.zalmevik.hiclass.activity.OffClassDetailActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.ArrayList;

public class TrainingScheduleAdapter extends RecyclerView.Adapter<TrainingScheduleAdapter.TrainingScheduleVH> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; both switches fall back to the date layout and date binding for any other
     * value.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_COURSE = 2;

    /**
     * Held by reference as passed in, so later changes by the caller are what the adapter reads on
     * the next bind; getItemCount treats a null list as empty, but getItemViewType and
     * onBindViewHolder index it directly.
     */
    private ArrayList<ScheduleResult.Task> mList;
    /**
     * May be null; every attendance click checks it before calling callOnDuty, so a null listener
     * makes those taps do nothing.
     */
    private ScheduleClickListener mListener;
    /**
     * Stays null until the first onCreateViewHolder call, which also fills the colour and drawable
     * fields below from it.
     */
    private Context mContext;
    /**
     * Passed unchanged to every navigation call made from a row, so each opened screen is tied to
     * this training.
     */
    private long mTrainId;
    /**
     * When 0, task type 8 rows become grouped course rows in getItemViewType; when 0 or 13,
     * showContent ends by forcing the type label visible.
     */
    private int mType = 0;
    /**
     * Colour ints resolved once from resources and reused for every row so binding does no
     * resource lookups for colours.
     */
    private int mBlack, mGrey, mPrimary, mGreen, mYellow, mRed, mBlue;
    /**
     * Ring images for the timeline circle; the orange one marks a date item flagged as today, grey
     * is used otherwise.
     */
    private Drawable mRingGrey, mRingOrange;


    /**
     * Only stores its arguments; resources are not touched until RecyclerView asks for the first
     * view holder.
     */
    public TrainingScheduleAdapter(ArrayList<ScheduleResult.Task> list, long trainId, int type, ScheduleClickListener listener) {
        mList = list;
        mTrainId = trainId;
        mType = type;
        mListener = listener;
    }

    @NonNull
    @Override
    public TrainingScheduleVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Runs once per adapter, taking the context of the first parent seen; later parents reuse
        // the cached context and values.
        if (mContext == null) {
            mContext = parent.getContext();
            mBlack = mContext.getResources().getColor(R.color.color_333333);
            mGrey = mContext.getResources().getColor(R.color.color_858585);
            mBlue = mContext.getResources().getColor(R.color.color_4A90E2);
            mPrimary = mContext.getResources().getColor(R.color.color_00BED7);
            mGreen = mContext.getResources().getColor(R.color.color_14BE6E);
            mYellow = mContext.getResources().getColor(R.color.color_FF8500);
            mRed = mContext.getResources().getColor(R.color.color_FF4B4B);

            mRingGrey = mContext.getResources().getDrawable(R.drawable.icon_ring_gray);
            mRingOrange = mContext.getResources().getDrawable(R.drawable.icon_ring_orange);
        }

        int layout ;
        // The layouts differ in which view ids they contain, and the view holder looks all of them
        // up, so the layout chosen here decides which holder fields are non-null.
        switch (viewType) {
            case TYPE_COURSE:
                layout = R.layout.item_training_schedule_item_course;
                break;
            case TYPE_RECORD:
                layout = R.layout.item_training_schedule_item;
                break;
            default:
                layout = R.layout.item_training_schedule_date;
                break;
        }


        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        return new TrainingScheduleVH(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrainingScheduleVH holder, int position) {
        ScheduleResult.Task item = mList.get(position);
        // The view type is recomputed from the item, so it always matches the layout that
        // onCreateViewHolder chose for this position.
        switch (getItemViewType(position)) {
            case TYPE_COURSE:
                // The container is cleared first because course holders are recycled; without
                // this, children from an earlier bind would stay and new ones would pile up after
                // them.
                holder.llItems.removeAllViews();
                View course = LayoutInflater.from(mContext).inflate(R.layout.item_training_schedule_item_pure, holder.llItems, false);
                // Each child view gets its own throwaway holder only so showContent can reach its
                // ids; RecyclerView does not know about these wrappers and they are rebuilt on
                // every bind.
                TrainingScheduleVH vhCourse = new TrainingScheduleVH(course);
                // The course itself is drawn first, then each sub-task below it in list order.
                showContent(item, vhCourse);
                holder.llItems.addView(course);

                // A null sub-task list leaves the row with just the course entry; an empty list
                // gives the same result.
                if (item.getSubTasks() != null){
                    for (ScheduleResult.Task t : item.getSubTasks()) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_training_schedule_item_pure, holder.llItems, false);
                        TrainingScheduleVH vh = new TrainingScheduleVH(view);
                        showContent(t, vh);
                        holder.llItems.addView(view);
                    }
                }
                break;
            case TYPE_RECORD:
                showContent(item, holder);
                break;
            default:
                // Timeline connectors: the first row hides the line above, the last hides the line
                // below, and middle rows show both. With three items, row 0 shows only the down
                // line, row 1 both, row 2 only the up line. A one-item list takes the first branch
                // and keeps its down line.
                if (position == 0) {
                    holder.vLineUp.setVisibility(View.GONE);
                    holder.vLineDown.setVisibility(View.VISIBLE);
                } else if (position == mList.size() - 1) {
                    holder.vLineUp.setVisibility(View.VISIBLE);
                    holder.vLineDown.setVisibility(View.GONE);
                } else {
                    holder.vLineUp.setVisibility(View.VISIBLE);
                    holder.vLineDown.setVisibility(View.VISIBLE);
                }

                // The "-" time text is checked before isToday, so such an item shows the
                // limit_time label in grey even if it is also flagged as today.
                if ("-".equals(item.getTimeStr())) {
                    holder.tvDate.setText(R.string.limit_time);
                    holder.tvDate.setTextColor(mGrey);
                    holder.ivCircle.setImageDrawable(mRingGrey);
                } else if (item.isToday()) {
                    holder.tvDate.setText(R.string.today);
                    holder.tvDate.setTextColor(mYellow);
                    holder.ivCircle.setImageDrawable(mRingOrange);
                } else {
                    holder.tvDate.setText(item.getTimeStr());
                    holder.tvDate.setTextColor(mGrey);
                    holder.ivCircle.setImageDrawable(mRingGrey);
                }
                break;
        }

        // Called on every bind, including rebinds while scrolling, not once per screen.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
    }

    /**
     * Fills one task row. It first undoes the per-row state that some branches change, then sets
     * text, colour and listeners by task type. Last, it may force the type label back on depending
     * on mType. Task types with no matching case get only the reset steps.
     */
    private void showContent(ScheduleResult.Task data, TrainingScheduleVH holder) {
        // A null task leaves the holder as it was, including any content from its previous bind.
        if (data == null)return;
        // Alpha is restored because the type 6 and 7 branches dim these views to 0.5 when the
        // window has passed, and the holder may be recycled.
        holder.tvTitle.setAlpha(1f);
        holder.tvHandle.setAlpha(1f);
        holder.tvDateTime.setAlpha(1f);
        // Current time in seconds, the same unit as the task start and end times it is compared
        // with.
        long curTime = UtilTools.getTimeInMillis() / 1000;

        // Guarded because ivPass may be absent from the inflated layout, in which case
        // findViewById left it null.
        if (holder.ivPass != null){
            holder.ivPass.setVisibility(View.GONE);
        }
        // A recycled holder may still show an exam's make-up entry and its card padding.
        holder.llMakeupExam.setVisibility(View.GONE);
        // Restores the padding captured when the holder was built, since the make-up exam branch
        // below replaces it with its own values.
        holder.lLCardContent.setPadding(holder.cardPadLeft, holder.cardPadTop, holder.cardPadRight, holder.cardPadBottom);

        // Each case hides tvType first; the mType check after the switch can make it visible
        // again.
        switch (data.getTaskType()) {
            case 3:
                //在线测评
                holder.tvType.setVisibility(View.GONE);
                holder.tvType.setText(R.string.to_dolist_EXAM_DETAIL);
                holder.tvTitle.setText(data.getTaskName());
                holder.tvHandle.setVisibility(View.VISIBLE);
                // Status 0 is actionable only inside the exam window. For example, with start 1000
                // and end 2000, a current time of 1500 gives exam_now in the primary colour and
                // 2500 gives not_ready in grey.
                switch (data.getExamStatus()) {
                    case 0:
                        if (inTime(data.getStartTime(), data.getEndTime())) {
                            holder.tvHandle.setText(R.string.exam_now);
                            holder.tvHandle.setTextColor(mPrimary);
                        } else {
                            holder.tvHandle.setText(R.string.not_ready);
                            holder.tvHandle.setTextColor(mGrey);
                        }
                        break;
                    case 1:
                        holder.tvHandle.setText(R.string.exam_now);
                        holder.tvHandle.setTextColor(mPrimary);
                        break;
                    case 2:
                        holder.tvHandle.setText(R.string.exam_reviewing);
                        holder.tvHandle.setTextColor(mBlue);
                        break;
                    case 3:
                        // The pass or fail result is shown only when the allow-view-score value is
                        // 2 or 3; any other value shows the neutral exam_complete label.
                        if (data.getAllowViewScore() == 3 || data.getAllowViewScore() == 2) {
                            holder.tvHandle.setText(data.isPassed() ? R.string.passed : R.string.not_passed);
                            holder.tvHandle.setTextColor(data.isPassed() ? mGreen : mRed);
                        } else {
                            holder.tvHandle.setText(R.string.exam_complete);
                            holder.tvHandle.setTextColor(mGrey);
                        }
                        break;
                    case 4:
                        holder.tvHandle.setText(R.string.exam_absent);
                        holder.tvHandle.setTextColor(mRed);
                        break;
                    default:
                        holder.tvHandle.setVisibility(View.VISIBLE);
                        break;
                }
                holder.tvDateTime.setText(mContext.getString(R.string.exam_time, TimeUtil.getTrainScheduleTime(data.getStartTime(), data.getEndTime())));
                holder.tvExtra.setVisibility(View.VISIBLE);
                // A limit of zero or less shows no_limit; otherwise the remaining count is shown
                // as text, so an available count of 2 fills times_remain_s with "2".
                if (data.getExamAllowNum() <= 0) {
                    holder.tvExtra.setText(mContext.getString(R.string.times_remain_s, mContext.getString(R.string.no_limit)));
                } else {
                    holder.tvExtra.setText(mContext.getString(R.string.times_remain_s, data.getExamAvaiNum() + ""));
                }
                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                // The row and the handle label open the same target, so tapping either has the
                // same effect.
                holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data));
                holder.tvHandle.setOnClickListener(v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data));
                // The make-up entry needs all three: exam info present, a plan id above zero and a
                // non-empty plan name; otherwise it stays hidden from the reset above.
                if (data.getExamInfo() != null && data.getExamInfo().getMakeupExamPlanId() > 0 && (!TextUtils.isEmpty(data.getExamInfo().getMakeupExamPlanName()))){
                    holder.llMakeupExam.setVisibility(View.VISIBLE);
                    holder.tvMakeupExamName.setText(data.getExamInfo().getMakeupExamPlanName());
                    // Dimension values are cast to int pixels, which truncates any fraction; the
                    // left and right padding become zero while the entry is shown.
                    holder.lLCardContent.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.webdemen_16), 0, (int) mContext.getResources().getDimension(R.dimen.webdemen_10));
                    holder.llMakeupExam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The plan id is read from the task when tapped, and the jump carries
                            // the current training id.
                            PageNavigationUtil.jumpToExam(mContext, data.getExamInfo().getMakeupExamPlanId(), mTrainId, -1L);
                        }
                    });
                }
                break;
            case 4:
                //作业
                holder.tvType.setVisibility(View.GONE);
                holder.tvType.setText(R.string.homework);
                holder.tvTitle.setText(data.getTaskName());
                holder.tvHandle.setVisibility(View.VISIBLE);
                // Work statuses 0, 1, 3, 4 and 5 each get a label and hide tvExtra; any other
                // value hides the handle label instead.
                switch (data.getWorkStatus()) {
                    case 0:
                        holder.tvHandle.setText(R.string.not_ready);
                        holder.tvHandle.setTextColor(mGrey);
                        holder.tvExtra.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.tvHandle.setText(R.string.job_doing);
                        holder.tvHandle.setTextColor(mYellow);
                        holder.tvExtra.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.tvHandle.setText(R.string.job_unreview);
                        holder.tvHandle.setTextColor(mBlue);
                        holder.tvExtra.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.tvHandle.setText(R.string.exam_reviewing);
                        holder.tvHandle.setTextColor(mBlue);
                        holder.tvExtra.setVisibility(View.GONE);
                        break;
                    case 5:
                        holder.tvHandle.setText(R.string.exam_complete);
                        holder.tvHandle.setTextColor(mGrey);
                        holder.tvExtra.setVisibility(View.GONE);
                        break;
                    default:
                        holder.tvHandle.setVisibility(View.GONE);
                        break;
                }
                // A commit time overrides the status branch for the date line and always hides
                // tvExtra, whatever the status set.
                if (data.getCommitTime() > 0) {
                    holder.tvDateTime.setText(mContext.getString(R.string.offclass_work_commit_time, TimeUtil.getMonthDateHourMinute(data.getCommitTime())));
                    holder.tvExtra.setVisibility(View.GONE);
                } else {
                    // An end time of zero or less has no deadline, so the limit_time text fills
                    // the deadline string.
                    if (data.getEndTime() > 0) {
                        holder.tvDateTime.setText(mContext.getString(R.string.deadline_s, TimeUtil.getMonthDateHourMinute(data.getEndTime())));
                    } else {
                        holder.tvDateTime.setText(mContext.getString(R.string.deadline_s, mContext.getString(R.string.limit_time)));
                    }
                    // Overdue and not committed shows complete_asap. For example, with end 1000
                    // and current time 1200, the yellow reminder appears; with end 0 it never
                    // does.
                    if (data.getEndTime() > 0 && UtilTools.getTimeInMillis() / 1000 > data.getEndTime()) {
                        holder.tvExtra.setVisibility(View.VISIBLE);
                        holder.tvExtra.setText(R.string.complete_asap);
                        holder.tvExtra.setTextColor(mYellow);
                    } else {
                        holder.tvExtra.setVisibility(View.GONE);
                    }
                }

                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data));
                holder.tvHandle.setOnClickListener(v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data));
                break;
            case 6:
                //评估
                holder.tvType.setVisibility(View.GONE);
                holder.tvType.setText(R.string.to_dolist_ESTIMATE);
                holder.tvTitle.setText(data.getTaskName());
                holder.tvHandle.setVisibility(View.VISIBLE);
                // Stays null unless the task is open, so setting it below removes any listener
                // left from an earlier bind of a recycled row.
                View.OnClickListener click = null;
                // Order matters: committed first, then not started, then expired, else open. A
                // start or end of zero or less means no bound on that side.
                if (data.getCommitTime() > 0) {
                    holder.tvHandle.setText(R.string.job_finish);
                    holder.tvHandle.setTextColor(mGrey);
                } else {
                    if (data.getStartTime() > 0 && curTime < data.getStartTime()) {
                        holder.tvHandle.setText(R.string.not_ready);
                        holder.tvHandle.setTextColor(mGrey);
                    } else if (data.getEndTime() > 0 && curTime > data.getEndTime()) {
                        // An expired, uncommitted task is dimmed; the alpha reset at the top of
                        // the method undoes this on the next bind.
                        holder.tvTitle.setAlpha(0.5f);
                        holder.tvHandle.setAlpha(0.5f);
                        holder.tvDateTime.setAlpha(0.5f);
                        holder.tvHandle.setText(R.string.offclass_question_invalid);
                        holder.tvHandle.setTextColor(mGrey);
                    } else {
                        holder.tvHandle.setText(R.string.join_in_now);
                        holder.tvHandle.setTextColor(mPrimary);
                        click = v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data);
                    }
                }
                // Committed tasks show when they were submitted; others show their start-to-end
                // window.
                if (data.getCommitTime() > 0) {
                    holder.tvDateTime.setText(mContext.getString(R.string.offclass_work_commit_time, TimeUtil.getMonthDateHourMinute(data.getCommitTime())));
                } else {
                    holder.tvDateTime.setText(mContext.getString(R.string.question_time_s, TimeUtil.getTrainScheduleTime(data.getStartTime(), data.getEndTime())));
                }
                holder.tvExtra.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(click);
                holder.tvHandle.setOnClickListener(click);
                break;
            case 7:
                //评价
                holder.tvType.setVisibility(View.GONE);
                holder.tvType.setText(R.string.rate);
                holder.tvTitle.setText(data.getTaskName());
                holder.tvHandle.setVisibility(View.VISIBLE);
                // Same state rules as the previous case, differing in the type label and in using
                // comment_time for the window text.
                View.OnClickListener click1 = null;
                if (data.getCommitTime() > 0) {
                    holder.tvHandle.setText(R.string.job_finish);
                    holder.tvHandle.setTextColor(mGrey);
                } else {
                    if (data.getStartTime() > 0 && curTime < data.getStartTime()) {
                        holder.tvHandle.setText(R.string.not_ready);
                        holder.tvHandle.setTextColor(mGrey);
                    } else if (data.getEndTime() > 0 && curTime > data.getEndTime()) {
                        holder.tvTitle.setAlpha(0.5f);
                        holder.tvHandle.setAlpha(0.5f);
                        holder.tvDateTime.setAlpha(0.5f);
                        holder.tvHandle.setText(R.string.offclass_question_invalid);
                        holder.tvHandle.setTextColor(mGrey);
                    } else {
                        holder.tvHandle.setText(R.string.join_in_now);
                        holder.tvHandle.setTextColor(mPrimary);
                        click1 = v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data);
                    }
                }
                if (data.getCommitTime() > 0) {
                    holder.tvDateTime.setText(mContext.getString(R.string.offclass_work_commit_time, TimeUtil.getMonthDateHourMinute(data.getCommitTime())));
                } else {
                    holder.tvDateTime.setText(mContext.getString(R.string.comment_time, TimeUtil.getTrainScheduleTime(data.getStartTime(), data.getEndTime())));
                }
                holder.tvExtra.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(click1);
                holder.tvHandle.setOnClickListener(click1);
                break;

            case 8:
                //课程
                holder.tvType.setVisibility(View.GONE);
                holder.tvType.setText(R.string.type_class);
                holder.tvTitle.setText(data.getTaskName());

                // Course rows have no action label; the tap target is the whole row, opening the
                // offline class detail for this task id.
                holder.tvHandle.setVisibility(View.GONE);
                holder.tvDateTime.setText(mContext.getString(R.string.class_time, TimeUtil.getTrainScheduleTime(data.getStartTime(), data.getEndTime())));
                holder.tvExtra.setVisibility(View.VISIBLE);
                // An empty lecturer value is shown as "-" so the string never has a blank slot.
                holder.tvExtra.setText(mContext.getString(R.string.instructor_s, TextUtils.isEmpty(data.getLecturer()) ? "-" : data.getLecturer()));
                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> OffClassDetailActivity.start(mContext, mTrainId, data.getTaskId()));
                break;

            case 9:
                //考勤-签到
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(R.string.call_on_duty);
                holder.tvTitle.setText(data.getTaskName());
                holder.tvHandle.setVisibility(View.VISIBLE);
                holder.tvHandle.setTextColor(mPrimary);

                // Stays null unless signing in is still possible, and it is set on the handle
                // only; the row itself is made unclickable at the end of this case.
                View.OnClickListener click3 = null;
                if (data.getAttendanceRequires() != null) {
                    if (data.getCommitTime() <= 0) {
                        // Absent once the current time is more than the late threshold in minutes
                        // past the end. For example, with end 10000 and threshold 5, the absent
                        // label appears once the current time passes 10300.
                        if (data.getAttendanceRequires().getEndTime() > 0 && (UtilTools.getTimeInMillis() / 1000 - data.getAttendanceRequires().getEndTime()) > data.getAttendanceRequires().getLateArrivalThreshold() * 60) {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvTime.setVisibility(View.GONE);
                            holder.tvHandle.setText(R.string.absent);
                            holder.tvHandle.setTextColor(mRed);
                        } else {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvTime.setVisibility(View.GONE);
                            holder.tvHandle.setText(R.string.call_on_duty_now);
                            holder.tvHandle.setTextColor(mPrimary);
                            // The start time is checked when tapped, not when bound, so a row
                            // bound before the window opens starts working once the window opens,
                            // without a rebind; an early tap only shows a toast.
                            click3 = v -> {
                                if (data.getAttendanceRequires().getStartTime() > 0 && UtilTools.getTimeInMillis() / 1000 < data.getAttendanceRequires().getStartTime()) {
                                    ToastUtils.showShortToast(R.string.duty_on_not_start);
                                } else if (mListener != null) {
                                    mListener.callOnDuty(data);
                                }
                            };
                        }
                    } else {
                        // A commit after the end time counts as late and shows the hour and minute
                        // in yellow; an earlier commit shows on_duty in grey.
                        if (data.getAttendanceRequires().getEndTime() > 0 && data.getCommitTime() > data.getAttendanceRequires().getEndTime()) {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvTime.setVisibility(View.VISIBLE);
                            holder.tvHandle.setText(R.string.late);
                            holder.tvHandle.setTextColor(mYellow);
                            holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()));
                            holder.tvTime.setTextColor(mYellow);
                        } else {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvTime.setVisibility(View.VISIBLE);
                            holder.tvHandle.setText(R.string.on_duty);
                            holder.tvHandle.setTextColor(mGrey);
                            holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()));
                            holder.tvTime.setTextColor(mGrey);
                        }
                    }
                    holder.tvDateTime.setText(mContext.getString(R.string.call_on_duty_time, TimeUtil.getTrainScheduleTime(data.getAttendanceRequires().getStartTime(), data.getAttendanceRequires().getEndTime())));

                    // The location line and map link appear only when both coordinate strings are
                    // non-empty.
                    if (!TextUtils.isEmpty(data.getAttendanceRequires().getLatitude()) && !TextUtils.isEmpty(data.getAttendanceRequires().getLongitude())) {
                        holder.tvExtra.setVisibility(View.VISIBLE);
                        holder.tvExtra.setText(mContext.getString(R.string.call_on_duty_location, ""));

                        holder.tvRange.setVisibility(View.VISIBLE);
                        holder.tvRange.setOnClickListener(v -> {
                            try {
                                // Coordinates are parsed when tapped; a parse failure or any other
                                // exception from starting the map is caught and the tap does
                                // nothing.
                                MapActivity.start(mContext, Double.parseDouble(data.getAttendanceRequires().getLatitude()), Double.parseDouble(data.getAttendanceRequires().getLongitude()), data.getAttendanceRequires().getRadius());
                            } catch (Exception e) {
                            }
                        });
                    } else {
                        holder.tvExtra.setVisibility(View.GONE);
                        holder.tvRange.setVisibility(View.GONE);
                    }
                } else {
                    // Without attendance requirements there is no window or absent state, and the
                    // handle keeps the primary colour set when this case began.
                    if (data.getCommitTime() <= 0) {
                        holder.tvTime.setVisibility(View.GONE);
                        holder.tvHandle.setText(R.string.call_on_duty_now);
                        click3 = v -> {
                            if (mListener != null) {
                                mListener.callOnDuty(data);
                            }
                        };
                    } else {
                        holder.tvHandle.setVisibility(View.VISIBLE);
                        holder.tvTime.setVisibility(View.VISIBLE);
                        holder.tvHandle.setText(R.string.on_duty);
                        holder.tvHandle.setTextColor(mGrey);
                        holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()));
                        holder.tvTime.setTextColor(mGrey);
                    }
                    holder.tvDateTime.setText(mContext.getString(R.string.call_on_duty_time, mContext.getString(R.string.no_time_limit)));

                    holder.tvExtra.setVisibility(View.GONE);
                    holder.tvRange.setVisibility(View.GONE);
                }

                // Only the handle label reacts to taps; the row listener is cleared so a recycled
                // row cannot keep another task's action.
                holder.tvHandle.setOnClickListener(click3);
                holder.itemView.setOnClickListener(null);
                break;
            case 10:
                //考勤-签退
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(R.string.call_off);
                holder.tvTitle.setText(data.getTaskName());
                // Stays null unless signing off is still possible, or an early sign-off can still
                // be redone.
                View.OnClickListener click4 = null;
                if (data.getAttendanceRequires() != null) {
                    if (data.getCommitTime() <= 0) {
                        holder.tvTime.setVisibility(View.GONE);
                        // Uses the same absent rule as sign-in: more than the threshold in minutes
                        // past the end time with no commit.
                        if (data.getAttendanceRequires().getEndTime() > 0 && (UtilTools.getTimeInMillis() / 1000 - data.getAttendanceRequires().getEndTime()) > data.getAttendanceRequires().getLateArrivalThreshold() * 60) {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvHandle.setText(R.string.absent);
                            holder.tvHandle.setTextColor(mRed);
                        } else {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvHandle.setText(R.string.call_off_now);
                            holder.tvHandle.setTextColor(mPrimary);
                            click4 = v -> {
                                if (mListener != null) {
                                    mListener.callOnDuty(data);
                                }
                            };
                        }
                    } else {
                        // A commit before the start time counts as early. For example, with start
                        // 9000 and a commit at 8000, early_off is shown in yellow.
                        if (data.getAttendanceRequires().getStartTime() > 0 && data.getCommitTime() < data.getAttendanceRequires().getStartTime()) {
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvHandle.setText(R.string.early_off);
                            holder.tvHandle.setTextColor(mYellow);
                            holder.tvTime.setVisibility(View.VISIBLE);
                            holder.tvTime.setTextColor(mYellow);
                            // Once the grace period after the end time has passed, only the commit
                            // time is shown and no redo is offered.
                            if (data.getAttendanceRequires().getEndTime() > 0 && (UtilTools.getTimeInMillis() / 1000 - data.getAttendanceRequires().getEndTime()) > data.getAttendanceRequires().getLateArrivalThreshold() * 60) {
                                holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()));
                            } else {
                                // early sign-off can still be redone via the refresh text
                                click4 = v -> {
                                    if (mListener != null) {
                                        mListener.callOnDuty(data);
                                    }
                                };
                                // The commit time gets a refresh suffix to show it can be redone.
                                holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()) + " " + mContext.getString(R.string.refresh));
                                // Tapping the time forwards to the handle label, whose listener is
                                // set to click4 at the end of this case, so both routes call the
                                // listener the same way.
                                holder.tvTime.setOnClickListener(v -> holder.tvHandle.callOnClick());
                            }
                        } else {
                            // A commit at or after the start time is a normal sign-off, shown in
                            // grey with its hour and minute.
                            holder.tvHandle.setVisibility(View.VISIBLE);
                            holder.tvHandle.setText(R.string.off_duty);
                            holder.tvHandle.setTextColor(mGrey);
                            holder.tvTime.setVisibility(View.VISIBLE);
                            holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()));
                            holder.tvTime.setTextColor(mGrey);
                        }
                    }

                    holder.tvDateTime.setText(mContext.getString(R.string.call_off_duty_time, TimeUtil.getTrainScheduleTime(data.getAttendanceRequires().getStartTime(), data.getAttendanceRequires().getEndTime())));
                    if (!TextUtils.isEmpty(data.getAttendanceRequires().getLatitude()) && !TextUtils.isEmpty(data.getAttendanceRequires().getLongitude())) {
                        holder.tvExtra.setVisibility(View.VISIBLE);
                        holder.tvExtra.setText(mContext.getString(R.string.call_on_duty_location, ""));

                        holder.tvRange.setVisibility(View.VISIBLE);
                        holder.tvRange.setOnClickListener(v -> {
                            try {
                                MapActivity.start(mContext, Double.parseDouble(data.getAttendanceRequires().getLatitude()), Double.parseDouble(data.getAttendanceRequires().getLongitude()), data.getAttendanceRequires().getRadius());
                            } catch (Exception e) {
                            }
                        });
                    } else {
                        holder.tvExtra.setVisibility(View.GONE);
                        holder.tvRange.setVisibility(View.GONE);
                    }
                } else {
                    // Without requirements, sign-off is always offered until committed, and the
                    // window text shows no_time_limit.
                    if (data.getCommitTime() <= 0) {
                        holder.tvHandle.setVisibility(View.VISIBLE);
                        holder.tvHandle.setText(R.string.call_off_now);
                        holder.tvHandle.setTextColor(mPrimary);
                        click4 = v -> {
                            if (mListener != null) {
                                mListener.callOnDuty(data);
                            }
                        };
                        holder.tvTime.setVisibility(View.GONE);
                    } else {
                        holder.tvHandle.setVisibility(View.VISIBLE);
                        holder.tvHandle.setText(R.string.off_duty);
                        holder.tvHandle.setTextColor(mGrey);
                        holder.tvTime.setVisibility(View.VISIBLE);
                        holder.tvTime.setText(TimeUtil.getHourMinute(data.getCommitTime()));
                        holder.tvTime.setTextColor(mGrey);
                    }
                    holder.tvDateTime.setText(mContext.getString(R.string.call_off_duty_time, mContext.getString(R.string.no_time_limit)));

                    holder.tvExtra.setVisibility(View.GONE);
                    holder.tvRange.setVisibility(View.GONE);
                }

                // As for sign-in, only the handle is tappable and the row listener is cleared.
                holder.tvHandle.setOnClickListener(click4);
                holder.itemView.setOnClickListener(null);
                break;
            case 11:
                //线下-成绩
                holder.tvType.setText(R.string.offline_score);
                holder.tvType.setVisibility(View.GONE);
                holder.tvHandle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(data.getTaskName());

                // Status 1 means a result exists: pass or fail picks the label and colour, and
                // only eval type 1 shows a numeric score through ExamUtil; any other type shows
                // "--".
                if (data.getOffResultStatus() == 1) {
                    holder.tvHandle.setText(data.isPassed() ? R.string.qualified : R.string.not_qualified);
                    if (data.getOffResultEvalType() == 1) {
                        holder.tvDateTime.setText(mContext.getString(R.string.train_score_s, mContext.getString(R.string.course_score_f, ExamUtil.getScoreString(data.getOffResultScore()))));
                    } else {
                        holder.tvDateTime.setText(mContext.getString(R.string.train_score_s, "--"));
                    }
                    holder.tvHandle.setTextColor(data.isPassed() ? mGreen : mRed);
                } else {
                    holder.tvHandle.setText(R.string.not_scored);
                    holder.tvHandle.setTextColor(mGrey);
                    holder.tvDateTime.setText(mContext.getString(R.string.train_score_s, "--"));
                    holder.tvDateTime.setTextColor(mGrey);
                }

                holder.tvExtra.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                // Score rows have no action, so both listeners are cleared for recycled holders.
                holder.tvHandle.setOnClickListener(null);
                holder.itemView.setOnClickListener(null);
                break;
            case 15:
                //培训场景
                holder.tvType.setVisibility(View.GONE);
                holder.llMakeupExam.setVisibility(View.GONE);
                holder.tvType.setText(R.string.scene_train);
                holder.tvTitle.setText(data.getTaskName());
                // A pass value of 0 shows the handle with the window state; any other value hides
                // the handle and shows the pass icon instead.
                holder.tvHandle.setVisibility(data.getPass() == 0 ? View.VISIBLE : View.GONE);
                if (data.getPass() != 0){
                    holder.ivPass.setVisibility(View.VISIBLE);
                    holder.ivPass.setImageResource(data.getPass() == 1 ? R.drawable.pass_ok : R.drawable.pass_no);  // pass 0待完成，1 通过，其他 未通过
                }else {
                    // The window here is compared with the task's own current time from data, not
                    // with the device clock used by the other cases.
                    if (data.getStartTime() > 0 && data.getCurTime() < data.getStartTime()) {
                        holder.tvHandle.setText(R.string.not_ready);
                        holder.tvHandle.setTextColor(mGrey);
                    } else if (data.getEndTime() > 0 && data.getCurTime() > data.getEndTime()) {
                        holder.tvHandle.setText(R.string.outdated);
                        holder.tvHandle.setTextColor(mGrey);
                    } else {
                        holder.tvHandle.setText(R.string.ongoing);
                        holder.tvHandle.setTextColor(mPrimary);
                    }
                }

                holder.tvDateTime.setText(mContext.getString(R.string.train_test_time_s, TimeUtil.getTrainScheduleTime(data.getStartTime(), data.getEndTime())));

                holder.tvExtra.setVisibility(View.VISIBLE);
                // A total of zero or less shows the no-limit text; otherwise the remaining tries
                // are total minus used, so a total of 5 with 2 used shows 3.
                if (data.getTotalTimes() <= 0) {
                    holder.tvExtra.setText(mContext.getString(R.string.times_remain_s, mContext.getString(R.string.train_no_times_limit)));
                } else {
                    holder.tvExtra.setText(mContext.getString(R.string.train_last_times_d, data.getTotalTimes() - data.getUseTimes()));
                }
                holder.tvTime.setVisibility(View.GONE);
                holder.tvRange.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data));
                holder.tvHandle.setOnClickListener(v -> KnowledgeUtil.jumpTo(mContext, mTrainId, data));
                break;
        }

        // Runs after the switch, so for these mType values it overrides the hiding done in every
        // case.
        if (mType == 0 || mType == 13) {
            holder.tvType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats a bound of zero or less as open on that side; start is inclusive and end is
     * exclusive. With start 100 and end 200, a time of 100 is inside and 200 is not; with both
     * bounds at zero or less it returns true without reading the clock.
     */
    private boolean inTime(long start, long end) {
        if (start <= 0 && end <= 0) {
            return true;
        }
        long timeNow = UtilTools.getTimeInMillis() / 1000;
        if (start <= 0) {
            return timeNow < end;
        } else if (end <= 0) {
            return timeNow >= start;
        } else {
            return timeNow >= start && timeNow < end;
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView never calls the binding code, which
        // indexes the list directly.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The date flag is checked first; a task of type 8 becomes a grouped course row only when
        // mType is 0, otherwise it is bound as a single record.
        if (mList.get(position).isDateItem()) {
            return TYPE_DATE;
        } else {
            if (mType == 0 && mList.get(position).getTaskType() == 8) {
                return TYPE_COURSE;
            } else {
                return TYPE_RECORD;
            }
        }
    }


    /**
     * Invoked from both the sign-in and sign-off rows with the tapped task, so the receiver must
     * tell them apart from the task itself.
     */
    public interface ScheduleClickListener {
        void callOnDuty(ScheduleResult.Task data);
    }


    /**
     * One holder class serves every layout; ids missing from a layout leave their fields null, so
     * each binding path must touch only fields its layout provides.
     */
    class TrainingScheduleVH extends RecyclerView.ViewHolder {

        private View vLineUp, vLineDown;
        private ImageView ivCircle;
        private TextView tvDate, tvType, tvTitle, tvHandle, tvDateTime, tvTime, tvExtra, tvRange;
        private LinearLayout llItems;
        private ImageView ivPass;
        private LinearLayout llMakeupExam;
        private TextView tvMakeupExamName;
        private LinearLayout lLCardContent;
        /**
         * The card padding from the inflated layout, kept so showContent can restore it after the
         * make-up exam branch changes it.
         */
        private int cardPadLeft, cardPadTop, cardPadRight, cardPadBottom;

        TrainingScheduleVH(@NonNull View itemView) {
            super(itemView);

            vLineUp = itemView.findViewById(R.id.v_line_up);
            vLineDown = itemView.findViewById(R.id.v_line_down);
            ivCircle = itemView.findViewById(R.id.iv_circle);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvType = itemView.findViewById(R.id.tv_type);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvHandle = itemView.findViewById(R.id.tv_handle);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvExtra = itemView.findViewById(R.id.tv_extra);
            tvRange = itemView.findViewById(R.id.tv_range);
            llItems = itemView.findViewById(R.id.ll_items);
            ivPass = itemView.findViewById(R.id.iv_pass);
            llMakeupExam = itemView.findViewById(R.id.ll_makeup_exam);
            tvMakeupExamName = itemView.findViewById(R.id.tv_makeup_name);
            lLCardContent = itemView.findViewById(R.id.ll_card_content);
            // Layouts without the card container leave these paddings at zero.
            if (lLCardContent != null) {
                cardPadLeft = lLCardContent.getPaddingLeft();
                cardPadTop = lLCardContent.getPaddingTop();
                cardPadRight = lLCardContent.getPaddingRight();
                cardPadBottom = lLCardContent.getPaddingBottom();
            }
        }
    }
}

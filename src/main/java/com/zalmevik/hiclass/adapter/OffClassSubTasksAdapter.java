/*
 * Binds a list of schedule tasks into RecyclerView rows, each inflated from item_offclass_tasks
 * and held by a view holder of seven text views. onBindViewHolder reads a task's type, its start,
 * end and commit times and any attendance requirement, then compares those times with the current
 * time in seconds to pick a tag, status text and color, time line and optional location and range
 * views. Taps on work, question and evaluation rows go through jump, which stops tasks outside
 * their time window before opening the learning screen. Sign-in and check-out taps go to the
 * ScheduleClickListener's callOnDuty. Because holders are recycled, branches set or clear the
 * visibility and click listeners of the views they use, so a holder does not keep state from
 * another row.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MapActivity;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.List;

/**
 * Adapter for the task rows of one training, identified by mTrainId. Row content and tap behavior
 * depend on the task type (4 work, 6 question, 7 evaluation, 9 sign in, 10 check out) and on how
 * the current time compares with the task's times.
 */
public class OffClassSubTasksAdapter extends RecyclerView.Adapter<OffClassSubTasksAdapter.MyViewHolder> {

    /**
     * Used to inflate rows, look up strings and colors, start the map screen and open tasks
     * through KnowledgeUtil.
     */
    private Context mContext;
    /**
     * Current time in seconds, recomputed at the start of every bind and read by the question and
     * evaluation branches. The attendance branches and jump read the clock again themselves.
     */
    private long mCurrentTime;
    /**
     * Keeps the list reference passed in, so getItemCount and binding always read that list's
     * current contents.
     */
    private List<ScheduleResult.Task> mList;
    /**
     * May be null; every tap handler checks for null before calling it, so a null listener just
     * makes sign-in and check-out taps do nothing.
     */
    private ScheduleClickListener mClickListener;
    /**
     * Passed with the task to LearningRecordUtil.getInstance when jump opens a task.
     */
    private long mTrainId;



    /**
     * Stores the dependencies only; nothing is bound until the RecyclerView asks for rows.
     */
    public OffClassSubTasksAdapter(Context context, List<ScheduleResult.Task> list, long trainId, ScheduleClickListener clickListener) {
        mContext = context;
        mList = list;
        mClickListener = clickListener;
        mTrainId = trainId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing the
        // parent still lets the layout's own layout params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_offclass_tasks, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Dividing milliseconds by 1000 gives seconds, the unit every task time is compared in
        // below.
        mCurrentTime = UtilTools.getTimeInMillis() / 1000L;
        ScheduleResult.Task task = mList.get(position);
        int taskType = task.getTaskType();
        long commitTime = task.getCommitTime();
        long startTime = task.getStartTime();
        long endTime = task.getEndTime();
        int jobStatus = task.getWorkStatus();
        // The duty window defaults to 0 when the task has no attendance requirement. Only the
        // attendance branches that have a requirement pass these values to getTrainScheduleTime.
        long dutyOnTime = 0;
        long dutyOffTime = 0;
        if (task.getAttendanceRequires() != null) {
            dutyOnTime = task.getAttendanceRequires().getStartTime();
            dutyOffTime = task.getAttendanceRequires().getEndTime();
        }
        holder.mTvTaskName.setText(task.getTaskName());
        // Task types other than 4, 6, 7, 9 and 10 match no case, so only the name is written for
        // them.
        switch (taskType) {
            // work
            case 4: {
                holder.mTvTaskTag.setText(mContext.getResources().getString(R.string.offclass_work));
                holder.mTvTaskLocation.setVisibility(View.GONE);
                // Clearing the listener comes before setClickable(false) because setting an
                // OnClickListener, even null, can make a view clickable again.
                holder.mTvTaskStatus.setOnClickListener(null);
                holder.mTvTaskStatus.setClickable(false);
                holder.mTvAttendanceTime.setVisibility(View.GONE);
                holder.mTvRange.setVisibility(View.GONE);
                // Gray is the default here; job statuses with no branch below keep this color.
                holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                // An end time of 0 or less means no deadline, so the no-time-limit string fills
                // the same end-time template.
                if (endTime > 0) {
                    holder.mTvTaskTime.setText(mContext.getResources().getString(R.string.offclass_work_endtime, TimeUtil.getMonthDateHourMinute(endTime)));
                } else {
                    holder.mTvTaskTime.setText(mContext.getResources().getString(R.string.offclass_work_endtime, mContext.getResources().getString(R.string.no_time_limit)));
                }
                if (jobStatus == 0) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.job_unstarted));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                } else if (jobStatus == 1) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.job_doing));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                } else if (jobStatus == 3) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.job_unreview));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_4A90E2));
                } else if (jobStatus == 4) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.job_reviewing));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_4A90E2));
                } else if (jobStatus == 5) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.job_finish));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                }
                // A commit time replaces the deadline line set above. Only an uncommitted task
                // past a positive end time shows the orange reminder. For example, with end 2000
                // and now 2100 in seconds, an uncommitted task shows complete_asap.
                if (commitTime > 0) {
                    holder.mTvTaskTime.setText(mContext.getString(R.string.offclass_work_commit_time, TimeUtil.getMonthDateHourMinute(commitTime)));
                    holder.mTvTaskLocation.setVisibility(View.GONE);
                } else if (endTime > 0 && UtilTools.getTimeInMillis() / 1000l > endTime) {
                    holder.mTvTaskLocation.setVisibility(View.VISIBLE);
                    holder.mTvTaskLocation.setText(R.string.complete_asap);
                    holder.mTvTaskLocation.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                } else {
                    holder.mTvTaskLocation.setVisibility(View.GONE);
                }
                // Work rows open through jump. jump skips its ended check for type 4, so overdue
                // work can still be opened and finished.
                holder.itemView.setOnClickListener(v -> jump(task));
                break;
            }
            // question
            case 6: {
                holder.mTvTaskTag.setText(mContext.getResources().getString(R.string.offclass_question));
                // Question rows react only to taps on the status text, and only in the in-progress
                // state set below.
                holder.itemView.setOnClickListener(null);
                holder.mTvTaskStatus.setOnClickListener(null);
                holder.mTvAttendanceTime.setVisibility(View.GONE);
                holder.mTvRange.setVisibility(View.GONE);
                holder.mTvTaskTime.setText(ExamUtil.getDuration(mContext, startTime, endTime));
                // The first branch that matches wins. With start 1000, end 2000 and no commit, now
                // 500 gives not started, now 1500 gives in progress and a tappable status, and now
                // 2500 gives expired. Any positive commit time at or after the start shows
                // finished.
                if (mCurrentTime < startTime) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_unstart));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                } else if ((endTime <= 0 || mCurrentTime <= endTime) && commitTime <= 0) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_progress));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                    holder.mTvTaskStatus.setOnClickListener(v -> jump(task));
                } else if (commitTime > 0) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_finish));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                } else if (endTime > 0 && mCurrentTime > endTime) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_invalid));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                }
                holder.mTvTaskLocation.setVisibility(View.GONE);
                break;
            }
            // evaluation
            case 7: {
                holder.mTvTaskTag.setText(mContext.getResources().getString(R.string.offclass_evalution));
                holder.itemView.setOnClickListener(null);
                holder.mTvTaskStatus.setOnClickListener(null);
                holder.mTvAttendanceTime.setVisibility(View.GONE);
                holder.mTvRange.setVisibility(View.GONE);
                holder.mTvTaskLocation.setVisibility(View.GONE);
                holder.mTvTaskTime.setText(ExamUtil.getDuration(mContext, startTime, endTime));
                if (mCurrentTime < startTime) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_unstart));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                } else if (mCurrentTime <= endTime && commitTime <= 0) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_progress));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                    holder.mTvTaskStatus.setOnClickListener(v -> jump(task));
                } else if ((startTime == -1 || endTime == -1) && commitTime <= 0) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_progress));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                    holder.mTvTaskStatus.setOnClickListener(v -> jump(task));
                } else if (commitTime > 0) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_finish));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                } else if (endTime > 0 && mCurrentTime > endTime) {
                    holder.mTvTaskStatus.setText(mContext.getResources().getString(R.string.offclass_question_invalid));
                    holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_B9B9B9));
                }
                break;
            }
            // sign in
            case 9: {
                holder.mTvTaskTag.setText(mContext.getResources().getString(R.string.sign_in_tag));
                // With an attendance requirement, the status depends on the duty window and the
                // commit time, and the row shows the window and an optional location.
                if (task.getAttendanceRequires() != null) {
                    if (commitTime <= 0) {
                        // Check-in stays open until the window's end plus lateArrivalThreshold
                        // minutes, or without limit when the end is 0 or less. With end 36000 and
                        // threshold 10, now 36500 is 500 seconds past end, within 600, so the
                        // button shows. Now 36700 marks the task absent.
                        if (task.getAttendanceRequires().getEndTime() <= 0 || (UtilTools.getTimeInMillis() / 1000 -
                                task.getAttendanceRequires().getEndTime() <= task.getAttendanceRequires().getLateArrivalThreshold() * 60L)) {
                            holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                            holder.mTvAttendanceTime.setVisibility(View.GONE);
                            holder.mTvTaskStatus.setText(R.string.call_on_duty_now);
                            holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                            // The button can be visible before the window opens, so the tap itself
                            // checks the start time and shows a toast instead of calling the
                            // listener when it is too early.
                            holder.mTvTaskStatus.setOnClickListener(v -> {
                                if (task.getAttendanceRequires().getStartTime() > 0 && UtilTools.getTimeInMillis() / 1000l < task.getAttendanceRequires().getStartTime()) {
                                    ToastUtils.showShortToast(R.string.duty_on_not_start);
                                } else {
                                    if (mClickListener != null) {
                                        mClickListener.callOnDuty(task);
                                    }
                                }
                            });
                        } else {
                            holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                            holder.mTvAttendanceTime.setVisibility(View.GONE);
                            holder.mTvTaskStatus.setText(R.string.absent);
                            holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
                            holder.mTvTaskStatus.setOnClickListener(null);
                        }
                    } else if (task.getAttendanceRequires().getEndTime() > 0 && commitTime > task.getAttendanceRequires().getEndTime()) {
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvAttendanceTime.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.late);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                        holder.mTvTaskStatus.setOnClickListener(null);
                        holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime));
                        holder.mTvAttendanceTime.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                    } else {
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvAttendanceTime.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.on_duty);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                        holder.mTvTaskStatus.setOnClickListener(null);
                        holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime));
                        holder.mTvAttendanceTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                    }
                    // Shows the duty window built from the start and end read before the switch.
                    holder.mTvTaskTime.setText(mContext.getString(R.string.call_on_duty_time,
                            TimeUtil.getTrainScheduleTime(dutyOnTime, dutyOffTime)));
                    // The location row and map link appear only when both coordinates are
                    // non-empty strings.
                    if (!TextUtils.isEmpty(task.getAttendanceRequires().getLatitude()) && !TextUtils.isEmpty(task.getAttendanceRequires().getLongitude())) {
                        holder.mTvTaskLocation.setVisibility(View.VISIBLE);
                        // The location template gets an empty argument, so only its label text is
                        // shown; the coordinates are reached through the range link.
                        holder.mTvTaskLocation.setText(mContext.getString(R.string.call_on_duty_location, ""));
                        holder.mTvRange.setVisibility(View.VISIBLE);
                        // Parsing happens at tap time. Any exception from parsing the coordinates
                        // or starting the map screen is caught, so the tap then has no effect.
                        holder.mTvRange.setOnClickListener(v -> {
                            try {
                                MapActivity.start(mContext, Double.parseDouble(task.getAttendanceRequires().getLatitude()),
                                        Double.parseDouble(task.getAttendanceRequires().getLongitude()),
                                        task.getAttendanceRequires().getRadius());
                            } catch (Exception e) {

                            }
                        });
                    } else {
                        holder.mTvTaskLocation.setVisibility(View.GONE);
                        holder.mTvRange.setVisibility(View.GONE);
                    }
                } else {
                    // Without an attendance requirement there is no window, lateness or absence.
                    // The task is either awaiting sign-in or signed in at its commit time.
                    if (commitTime <= 0) {
                        holder.mTvTaskStatus.setText(R.string.call_on_duty_now);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                        holder.mTvAttendanceTime.setVisibility(View.GONE);
                        holder.mTvTaskStatus.setOnClickListener(v -> {
                            if (mClickListener != null) {
                                mClickListener.callOnDuty(task);
                            }
                        });
                    } else {
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvAttendanceTime.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.on_duty);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                        holder.mTvTaskStatus.setOnClickListener(null);
                        holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime));
                        holder.mTvAttendanceTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                    }
                    // No requirement means no duty window, so the no-time-limit string is shown.
                    holder.mTvTaskTime.setText(mContext.getString(R.string.call_on_duty_time,
                            mContext.getString(R.string.no_time_limit)));
                    holder.mTvTaskLocation.setVisibility(View.GONE);
                    holder.mTvRange.setVisibility(View.GONE);
                }
                // Attendance rows act only through their status and range views, so a whole-row
                // listener left by a recycled work row is removed.
                holder.itemView.setOnClickListener(null);
                break;
            }
            // check out
            case 10: {
                holder.mTvTaskTag.setText(mContext.getResources().getString(R.string.check_out_tag));
                if (task.getAttendanceRequires() != null) {
                    if (commitTime <= 0) {
                        // Same open-window rule as sign in: end 0 or less, or now at most
                        // lateArrivalThreshold minutes past the end.
                        if (task.getAttendanceRequires().getEndTime() <= 0 || (UtilTools.getTimeInMillis() / 1000 -
                                task.getAttendanceRequires().getEndTime() <= task.getAttendanceRequires().getLateArrivalThreshold() * 60L)) {
                            holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                            holder.mTvAttendanceTime.setVisibility(View.GONE);
                            holder.mTvTaskStatus.setText(R.string.call_off_now);
                            holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                            // Unlike sign in, this tap has no start-time guard. The same
                            // callOnDuty callback is used, so the listener has to tell check-in
                            // from check-out by the task.
                            holder.mTvTaskStatus.setOnClickListener(v -> {
                                if (mClickListener != null) {
                                    mClickListener.callOnDuty(task);
                                }
                            });
                        } else {
                            holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                            holder.mTvAttendanceTime.setVisibility(View.GONE);
                            holder.mTvTaskStatus.setText(R.string.absent);
                            holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
                            holder.mTvTaskStatus.setOnClickListener(null);
                        }
                    } else if (task.getAttendanceRequires().getStartTime() > 0 && commitTime < task.getAttendanceRequires().getStartTime()) {
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.early_off);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                        holder.mTvAttendanceTime.setVisibility(View.VISIBLE);
                        holder.mTvAttendanceTime.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                        // While the window is still open, an early check-out can be redone. The
                        // time gets a refresh suffix and both views trigger callOnDuty again.
                        if (task.getAttendanceRequires().getEndTime() <= 0 || (UtilTools.getTimeInMillis() / 1000 -
                                task.getAttendanceRequires().getEndTime() <= task.getAttendanceRequires().getLateArrivalThreshold() * 60L)) {
                            holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime) + " " + mContext.getString(R.string.refresh));
                            holder.mTvTaskStatus.setOnClickListener(v -> {
                                if (mClickListener != null) {
                                    mClickListener.callOnDuty(task);
                                }
                            });
                            // Tapping the time forwards to the status view's listener, so both
                            // views share one handler.
                            holder.mTvAttendanceTime.setOnClickListener(v -> holder.mTvTaskStatus.callOnClick());
                        } else {
                            holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime));
                            holder.mTvTaskStatus.setOnClickListener(null);
                        }
                    } else {
                        // A commit at or after the start, or any commit when the start is 0 or
                        // less, is a normal check-out shown in gray.
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.off_duty);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                        holder.mTvTaskStatus.setOnClickListener(null);
                        holder.mTvAttendanceTime.setVisibility(View.VISIBLE);
                        holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime));
                        holder.mTvAttendanceTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                    }
                    // Uses the check-out time template over the same duty window as sign in.
                    holder.mTvTaskTime.setText(mContext.getString(R.string.call_off_duty_time,
                            TimeUtil.getTrainScheduleTime(dutyOnTime, dutyOffTime)));
                    if (!TextUtils.isEmpty(task.getAttendanceRequires().getLatitude()) && !TextUtils.isEmpty(task.getAttendanceRequires().getLongitude())) {
                        holder.mTvTaskLocation.setVisibility(View.VISIBLE);
                        holder.mTvTaskLocation.setText(mContext.getString(R.string.call_on_duty_location, ""));
                        holder.mTvRange.setVisibility(View.VISIBLE);
                        holder.mTvRange.setOnClickListener(v -> {
                            try {
                                MapActivity.start(mContext, Double.parseDouble(task.getAttendanceRequires().getLatitude()),
                                        Double.parseDouble(task.getAttendanceRequires().getLongitude()),
                                        task.getAttendanceRequires().getRadius());
                            } catch (Exception e) {

                            }
                        });
                    } else {
                        holder.mTvTaskLocation.setVisibility(View.GONE);
                        holder.mTvRange.setVisibility(View.GONE);
                    }
                } else {
                    // Without an attendance requirement, check-out is either pending with a
                    // tappable status or done at the commit time.
                    if (commitTime <= 0) {
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.call_off_now);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                        holder.mTvTaskStatus.setOnClickListener(v -> {
                            if (mClickListener != null) {
                                mClickListener.callOnDuty(task);
                            }
                        });
                        holder.mTvAttendanceTime.setVisibility(View.GONE);
                    } else {
                        holder.mTvTaskStatus.setVisibility(View.VISIBLE);
                        holder.mTvTaskStatus.setText(R.string.off_duty);
                        holder.mTvTaskStatus.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                        holder.mTvTaskStatus.setOnClickListener(null);
                        holder.mTvAttendanceTime.setVisibility(View.VISIBLE);
                        holder.mTvAttendanceTime.setText(TimeUtil.getHourMinute(commitTime));
                        holder.mTvAttendanceTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                    }
                    holder.mTvTaskTime.setText(mContext.getString(R.string.call_off_duty_time,
                            mContext.getString(R.string.no_time_limit)));
                    holder.mTvTaskLocation.setVisibility(View.GONE);
                    holder.mTvRange.setVisibility(View.GONE);
                }
                // As in sign in, only the status and range views handle taps for this row.
                holder.itemView.setOnClickListener(null);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list's current size.
        return mList.size();
    }

    /**
     * Caches the seven text views of one row so binding does not look them up again. Its fields
     * are set once here and reconfigured on every bind.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTaskTag;
        private TextView mTvTaskName;
        private TextView mTvTaskStatus;
        private TextView mTvTaskTime;
        private TextView mTvTaskLocation;
        private TextView mTvAttendanceTime;
        private TextView mTvRange;

        private MyViewHolder(View itemView) {
            super(itemView);
            // The tag view comes from the layout's tv_task_type id and shows the task kind label.
            mTvTaskTag = itemView.findViewById(R.id.tv_task_type);
            mTvTaskName = itemView.findViewById(R.id.tv_task_name);
            mTvTaskStatus = itemView.findViewById(R.id.tv_task_status);
            mTvTaskTime = itemView.findViewById(R.id.tv_task_time);
            mTvTaskLocation = itemView.findViewById(R.id.tv_task_location);
            mTvAttendanceTime = itemView.findViewById(R.id.tv_attend_time);
            mTvRange = itemView.findViewById(R.id.tv_range);
        }
    }

    /**
     * Gatekeeper for opening a task. It checks timing and, for type 3, exam status and remaining
     * attempts, showing a toast or returning silently when the task may not open. Otherwise it
     * hands a record built from mTrainId and the task to KnowledgeUtil.
     */
    private void jump(ScheduleResult.Task task) {
        // Reads the clock again rather than mCurrentTime, because the tap can come long after the
        // row was bound.
        long currentTime = UtilTools.getTimeInMillis() / 1000;
        // A start time of 0 or less means no start restriction. With start 1000 and now 900, a
        // toast is shown and nothing opens.
        if (task.getStartTime() > 0 && currentTime < task.getStartTime()) {
            ToastUtils.showShortToast(R.string.job_unstarted);
            return;
        }
        // Work (type 4) is exempt so overdue work can still be submitted. Other types past a
        // positive end time get a terminated toast.
        if (task.getTaskType() != 4 && task.getEndTime() > 0 && currentTime > task.getEndTime()) {
            ToastUtils.showShortToast(R.string.terminated);
            return;
        }
        // Only exam status 0 or 1 lets a type 3 task continue; any other status shows the
        // not-started toast.
        if (task.getTaskType() == 3) {
            if (task.getExamStatus() != 1 && task.getExamStatus() != 0) {
                ToastUtils.showShortToast(R.string.job_unstarted);
                return;
            }
            //作答次数校验
            if (task.getExamAllowNum() > 0 && task.getExamAvaiNum() <= 0) {
                // Stops when attempts are limited and none remain, without showing a toast.
                return;
            }
        }
        // Reached only after every timing and exam check above has passed.
        KnowledgeUtil.jumpTo(mContext, LearningRecordUtil.getInstance(mTrainId, task));
    }

    /**
     * Callback for attendance taps from this adapter, implemented by the screen that owns the
     * list.
     */
    public interface ScheduleClickListener {
        /**
         * Called for both sign-in and check-out rows with the tapped task, on the first attempt
         * and when redoing an early check-out.
         */
        void callOnDuty(ScheduleResult.Task task);
    }
}

/*
 * Binds a list of homework job records to ListView rows, each showing the job's name, a status
 * badge, a time or notice line and, for finished jobs, a grade tag. The constructor takes the job
 * list out of a shared Data object. That object's work info supplies the deadline, so every row
 * with status 1 or 2 shows the same end time. getView chooses the badge, the text and the tag from
 * the job's integer status and its flags. isEnabled reports rows with status 1 as disabled, and
 * rows are recycled through a holder stored as the view's tag.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.HomeworkListResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkListAdapter extends BaseAdapter {
    public static final int JOB_DISQUALIFIED = 0; // 不合格
    private Context mContext;
    private List<HomeworkListResult.JobRet> mDatalist;
    /**
     * Shared response data. If its work info is null, the time line is left unset for every
     * status.
     */
    private HomeworkListResult.Data mData;
    /**
     * Formats timestamps stored in seconds, after getView multiplies them by 1000 into
     * milliseconds. The output shows month, day, hour and minute with no year, in the device
     * locale.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public static final long JOB_ESSENCE = 1; // 优秀
    public static final int JOB_TIME_OUT = 1;
    public static final int JOB_REJECTED = 1;

    public HomeworkListAdapter(Context context, HomeworkListResult.Data data) {
        this.mContext = context;
        this.mData = data;
        // The adapter keeps the list reference taken here, so getCount and getView read whatever
        // that list holds at call time. A null Data throws at this line.
        this.mDatalist = mData.getJobRetList();
        this.mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    }

    @Override
    public int getCount() {
        return mDatalist.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose job status is 1 (the job_unstarted badge) cannot be selected or clicked. Any
        // other status, including values outside 1 to 5, stays enabled.
        return mDatalist.get(position).getJobStatus() != 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HomeworkDetailViewHolder homeworkDetailViewHolder;
        // A null view means no row is free for reuse, so a new row is inflated against the parent
        // without attaching it and its holder is stored as the tag. A recycled row gets its holder
        // back from the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_homework_list, viewGroup, false);
            homeworkDetailViewHolder = new HomeworkDetailViewHolder(view);
            view.setTag(homeworkDetailViewHolder);
        } else {
            homeworkDetailViewHolder = (HomeworkDetailViewHolder) view.getTag();
        }

        HomeworkListResult.JobRet item = mDatalist.get(position);
        // These resets are needed because a recycled row may still carry the orange notice colour
        // or the hidden badge from the item it showed before.
        homeworkDetailViewHolder.tvUpdateTime.setTextColor(homeworkDetailViewHolder.defaultUpdateTimeColors);
        homeworkDetailViewHolder.tvHomeworkStatus.setVisibility(View.VISIBLE);
        int mJobStatus = item.getJobStatus();
        // Built fresh for each row. Each branch appends a label and then either a formatted time
        // or the limit_time string.
        StringBuilder homeworkStatusStr = new StringBuilder();
        if (mJobStatus == 1) {
            homeworkDetailViewHolder.tvHomeworkStatus.setText(mContext.getResources().getString(R.string.job_unstarted));
            // Statuses 1 to 4 hide the grade tag, so a recycled row that last showed a finished
            // job does not keep its tag.
            homeworkDetailViewHolder.flStatusTag.setVisibility(View.GONE);
            homeworkDetailViewHolder.tvHomeworkStatus.setBackgroundResource(R.drawable.bg_job_status_unstart);
            if (mData.getWorkInfo() != null) {
                homeworkStatusStr.append(mContext.getResources().getString(R.string.deadline_time));
                // An end time of 0 shows the limit_time string instead of a date. Any other value
                // is read as seconds, so 1000 becomes a Date 1,000,000 ms after the epoch.
                if (mData.getWorkInfo().getEndTime() == 0) {
                    homeworkStatusStr.append(mContext.getResources().getString(R.string.limit_time));
                } else {
                    homeworkStatusStr.append(mSimpleDateFormat.format(new Date(mData.getWorkInfo().getEndTime() * 1000L)));
                }
                homeworkDetailViewHolder.tvUpdateTime.setText(homeworkStatusStr.toString());
            }
        } else if (mJobStatus == 2) {
            homeworkDetailViewHolder.tvHomeworkStatus.setText(mContext.getResources().getString(R.string.job_doing));
            homeworkDetailViewHolder.flStatusTag.setVisibility(View.GONE);
            homeworkDetailViewHolder.tvHomeworkStatus.setBackgroundResource(R.drawable.bg_job_status_progress);
            if (mData.getWorkInfo() != null) {
                homeworkStatusStr.append(mContext.getResources().getString(R.string.deadline_time));
                if (mData.getWorkInfo().getEndTime() == 0) {
                    homeworkStatusStr.append(mContext.getResources().getString(R.string.limit_time));
                } else {
                    homeworkStatusStr.append(mSimpleDateFormat.format(new Date(mData.getWorkInfo().getEndTime() * 1000L)));
                }
                homeworkDetailViewHolder.tvUpdateTime.setText(homeworkStatusStr.toString());
            }
            // The rejected and timeout notices replace the deadline text set just above and turn
            // it orange. When both flags are set, the timeout text wins because it is applied
            // last.
            if (item.isRejected()) {
                homeworkDetailViewHolder.tvUpdateTime.setText(mContext.getResources().getString(R.string.job_rejected));
                homeworkDetailViewHolder.tvUpdateTime.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
            }
            if (item.isTimeout()) {
                homeworkDetailViewHolder.tvUpdateTime.setText(mContext.getResources().getString(R.string.job_timeout));
                homeworkDetailViewHolder.tvUpdateTime.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
            }
        } else if (mJobStatus == 3) {
            homeworkDetailViewHolder.tvHomeworkStatus.setText(mContext.getResources().getString(R.string.job_unreview));
            homeworkDetailViewHolder.flStatusTag.setVisibility(View.GONE);
            homeworkDetailViewHolder.tvHomeworkStatus.setBackgroundResource(R.drawable.bg_job_status_unreview);
            if (mData.getWorkInfo() != null) {
                homeworkStatusStr.append(mContext.getResources().getString(R.string.summit_time));
                // From status 3 on, the time line shows the job's own commit time rather than the
                // shared deadline, but it is still filled only when work info is non-null.
                homeworkStatusStr.append(mSimpleDateFormat.format(new Date(mDatalist.get(position).getCommitTime() * 1000L)));
                homeworkDetailViewHolder.tvUpdateTime.setText(homeworkStatusStr.toString());
            }
        } else if (mJobStatus == 4) {
            homeworkDetailViewHolder.tvHomeworkStatus.setText(mContext.getResources().getString(R.string.job_reviewing));
            homeworkDetailViewHolder.flStatusTag.setVisibility(View.GONE);
            homeworkDetailViewHolder.tvHomeworkStatus.setBackgroundResource(R.drawable.bg_job_status_reviewing);
            if (mData.getWorkInfo() != null) {
                homeworkStatusStr.append(mContext.getResources().getString(R.string.summit_time));
                homeworkStatusStr.append(mSimpleDateFormat.format(new Date(mDatalist.get(position).getCommitTime() * 1000L)));
                homeworkDetailViewHolder.tvUpdateTime.setText(homeworkStatusStr.toString());
            }
        } else if (mJobStatus == 5) {
            homeworkDetailViewHolder.tvHomeworkStatus.setText(mContext.getResources().getString(R.string.job_finish));
            homeworkDetailViewHolder.tvHomeworkStatus.setBackgroundResource(R.drawable.bg_job_status_finished);
            if (mData.getWorkInfo() != null) {
                homeworkStatusStr.append(mContext.getResources().getString(R.string.summit_time));
                homeworkStatusStr.append(mSimpleDateFormat.format(new Date(mDatalist.get(position).getCommitTime() * 1000L)));
                homeworkDetailViewHolder.tvUpdateTime.setText(homeworkStatusStr.toString());
            }
            // The tag for a finished job follows a fixed priority: essence first, then not passed,
            // then score type 2, then a score within 0.01 of the maximum. Only when none of these
            // match does the row show the numeric score.
            float mScore = item.getScore();
            if (item.isEssence()) {
                homeworkDetailViewHolder.flStatusTag.setVisibility(View.VISIBLE);
                homeworkDetailViewHolder.tvJobScore.setVisibility(View.GONE);
                homeworkDetailViewHolder.ivStatusTag.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_marrow_tag)
                );
            } else if (!item.isPassed()) {
                homeworkDetailViewHolder.flStatusTag.setVisibility(View.VISIBLE);
                homeworkDetailViewHolder.tvJobScore.setVisibility(View.GONE);
                homeworkDetailViewHolder.ivStatusTag.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_disqualified_tag)
                );
            } else if (item.getScoreType() == 2) {
                homeworkDetailViewHolder.flStatusTag.setVisibility(View.VISIBLE);
                homeworkDetailViewHolder.tvJobScore.setVisibility(View.GONE);
                homeworkDetailViewHolder.ivStatusTag.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_job_score)
                );
            } else if (Math.abs(mScore - item.getMaxScore()) < 0.01){
                homeworkDetailViewHolder.flStatusTag.setVisibility(View.VISIBLE);
                homeworkDetailViewHolder.tvJobScore.setVisibility(View.GONE);
                homeworkDetailViewHolder.ivStatusTag.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_full_marks)
                );
            } else {
                homeworkDetailViewHolder.flStatusTag.setVisibility(View.VISIBLE);
                homeworkDetailViewHolder.tvJobScore.setVisibility(View.VISIBLE);
                homeworkDetailViewHolder.ivStatusTag.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_job_score)
                );
                // The cast truncates toward zero, so 87.9 shows as 87. A negative score sets no
                // text.
                if (mScore >= 0) {
                    homeworkDetailViewHolder.tvJobScore.setText(String.valueOf((int)mScore));
                }
            }

        }else {
            // Any status outside 1 to 5 hides the badge and does not change the time text or the
            // tag.
            homeworkDetailViewHolder.tvHomeworkStatus.setVisibility(View.GONE);
        }

        homeworkDetailViewHolder.tvHomeworkTitle.setText(mDatalist.get(position).getName());
        return view;
    }

    /**
     * Caches the row's child views, so findViewById runs once for each inflated row instead of on
     * every bind.
     */
    private class HomeworkDetailViewHolder {
        TextView tvHomeworkStatus;
        TextView tvHomeworkTitle;
        TextView tvUpdateTime;
        FrameLayout flStatusTag;
        ImageView ivStatusTag;
        TextView tvJobScore;
        ColorStateList defaultUpdateTimeColors;

        public HomeworkDetailViewHolder(View itemView) {
            tvHomeworkStatus = itemView.findViewById(R.id.tv_homework_status);
            tvHomeworkTitle = itemView.findViewById(R.id.tv_homework_title);
            tvUpdateTime = itemView.findViewById(R.id.tv_update_time);
            flStatusTag = itemView.findViewById(R.id.fl_status_tag);
            ivStatusTag = itemView.findViewById(R.id.iv_status_tag);
            tvJobScore = itemView.findViewById(R.id.tv_job_score);
            // Captured before any binding, so getView can restore the layout's colours after the
            // orange rejected or timeout colour has been applied.
            defaultUpdateTimeColors = tvUpdateTime.getTextColors();
        }
    }
}

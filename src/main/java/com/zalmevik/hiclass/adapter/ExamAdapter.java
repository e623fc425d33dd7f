/*
 * Binds exam items into a RecyclerView, choosing among a loading row, an empty-state row, exam
 * cards and a trailing spacer row. While mLoading is true every position shows the loading layout;
 * finishLoading clears the flag and refreshes the list. getItemCount always adds one position past
 * the list, which becomes the spacer, or the empty-state row when the list is empty. Each card
 * shows a badged title, pass score, remaining attempts and assigner, plus a result section chosen
 * by the exam status. Tapping a card logs the current tab and opens the exam.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ExamListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamVh> {

    /**
     * Taken from the parent in the first onCreateViewHolder call; binding uses it, so it relies on
     * a holder having been created first.
     */
    private Context mContext;
    /**
     * Held by reference; callers that change this list must notify the adapter themselves.
     */
    private ArrayList<ExamListResult.ExamItem> mList;
    /**
     * Passed to the click log to tag which tab the exam was opened from; empty until setTab is
     * called.
     */
    private String mTab="";
    /**
     * Starts true, so the list shows only loading rows until finishLoading is called.
     */
    private boolean mLoading = true;

    public ExamAdapter(ArrayList<ExamListResult.ExamItem> list) {
        this.mList = list;
    }

    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    public void setTab(String tab) {
        mTab = tab;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are -2 loading, 0 empty, 1 exam and -1 spacer. Example: 3 items and not
        // loading give type 1 for positions 0 to 2 and -1 for position 3; an empty list has a
        // count of 1, and position 0 returns 0.
        if (mLoading) {
            return -2;
        }
        if (mList.isEmpty()) {
            return 0;
        }
        return position >= mList.size() ? -1 : 1;
    }

    @NonNull
    @Override
    public ExamVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        int layoutId;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_no_data;
                break;
            case -2:
                layoutId = R.layout.item_loading_view;
                break;
            case 1:
                layoutId = R.layout.item_exam;
                break;
            case -1:
            // Any unknown type falls back to the spacer layout.
            default:
                layoutId = R.layout.item_footer_margin;
                break;
        }
        // All types share one holder class; findViewById returns null for ids a layout lacks, so
        // each branch of onBindViewHolder touches only the views its own layout has.
        return new ExamVh(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExamVh holder, int position) {
        // The type is recomputed from the current state, so loading and spacer rows return before
        // any list access.
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1 || itemViewType == -2) {
            return;
        }
        if (itemViewType == 0) {
            Glide.with(holder.ivNone).load(R.drawable.ic_no_exam).into(holder.ivNone);
            holder.tvNone.setText(R.string.no_exam);
            return;
        }
        // Safe to index here: types 0, -1 and -2 returned above, so position is below
        // mList.size().
        final ExamListResult.ExamItem item = mList.get(position);
        if (item.isOngoing()) {
            holder.tvOngoing.setVisibility(View.VISIBLE);
        } else {
            holder.tvOngoing.setVisibility(View.GONE);
        }
        // Duration and time-limit text are set only when control params exist; an exam duration of
        // 0 shows the no-time-limit text instead of a number of minutes.
        if (item.getControlParams() != null) {
            holder.tvDuration.setText(ExamUtil.getExamDuration(mContext, item.getControlParams().getJoinStartTime(), item.getControlParams().getJoinEndTime()));
            if (item.getControlParams().getExamDuration() == 0) {
                holder.tvLength.setText(mContext.getString(R.string.exam_duration));
                holder.tvLength.append(mContext.getString(R.string.no_time_limit));
            } else {
                holder.tvLength.setText(mContext.getString(R.string.time_length, item.getControlParams().getExamDuration()));
            }
        }
        // Without base info, the card is blanked and made unclickable, and the result section is
        // left untouched.
        if (item.getBaseInfo() == null) {
            holder.itemView.setOnClickListener(null);
            holder.tvTitle.setText("");
            holder.tvScore.setText("");
            holder.tvTimesCount.setText("");
            holder.tvPerson.setText("");
            return;
        }
        // The title is laid out as [important badge][make-up badge]name, and each span covers its
        // prefix by character offset. Example: badge texts of length 2 and 2 give spans over 0 to
        // 2 and 2 to 4.
        String important = item.getBaseInfo().isImportant() ? mContext.getString(R.string.important) : "";
        String tag = item.getBaseInfo().getTags();
        // Only the tag value "makeUp" produces a badge; any other value, including null, gives no
        // badge.
        if ("makeUp".equals(tag)) {
            tag = mContext.getString(R.string.make_up);
        } else {
            tag = "";
        }
        SpannableString ssTitle = new SpannableString(important + tag + item.getBaseInfo().getName());
        if (!TextUtils.isEmpty(important)) {
            RoundBackgroundColorSpan colorSpan = new RoundBackgroundColorSpan(
                    mContext.getResources().getColor(R.color.color_FF7A5D),
                    mContext.getResources().getColor(R.color.color_FF553C),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimension(R.dimen.webdemen_12));
            ssTitle.setSpan(colorSpan, 0, important.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(tag)) {
            RoundBackgroundColorSpan colorSpan = new RoundBackgroundColorSpan(
                    mContext.getResources().getColor(R.color.color_FF7A5D),
                    mContext.getResources().getColor(R.color.color_FF553C),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimension(R.dimen.webdemen_12));
            ssTitle.setSpan(colorSpan, important.length(), important.length() + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvTitle.setText(ssTitle);
        holder.tvScore.setText(mContext.getString(R.string.pass_score,
                ExamUtil.getScoreString(item.getBaseInfo().getPassScroe()),
                ExamUtil.getScoreString(item.getBaseInfo().getScore())));
        // An allowTimes of 0 means unlimited attempts; otherwise the remaining count comes from
        // base info.
        if (item.getControlParams() != null && item.getControlParams().getAllowTimes() == 0) {
            holder.tvTimesCount.setText(mContext.getString(R.string.times_remain_s, mContext.getString(R.string.no_limit)));
        } else {
            holder.tvTimesCount.setText(mContext.getString(R.string.times_remain_s, item.getBaseInfo().getTimes() + ""));
        }
        holder.tvPerson.setText(mContext.getString(R.string.assigned_from, item.getBaseInfo().getAssignor()));

        // 根据考试状态显示作答记录、成绩与状态图标
        switch (item.getBaseInfo().getStatus()) {
            // Statuses 0 and 1 hide the whole result section and the status icon.
            case 0:
            case 1:
                holder.vDivider.setVisibility(View.GONE);
                holder.tvTitleScore.setVisibility(View.GONE);
                holder.llScore.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.GONE);
                break;
            case 2:
                // Status 2 uses the latest submission for the date and shows the status text
                // instead of a score; with no records, the section is hidden.
                int maxTimeIndex2 = getMostRecentIndex(item.getExamRecordList());
                if (maxTimeIndex2 >= 0) {
                    holder.vDivider.setVisibility(View.VISIBLE);
                    holder.tvTitleScore.setVisibility(View.VISIBLE);
                    holder.llScore.setVisibility(View.VISIBLE);
                    holder.tvExamDateTime.setText(TimeUtil.getYearMonthDateHourMinute(item.getExamRecordList().get(maxTimeIndex2).getSubmitTime()));
                    holder.tvExamScore.setVisibility(View.GONE);
                    holder.tvExamStatus.setVisibility(View.VISIBLE);
                    holder.ivStatus.setVisibility(View.GONE);
                } else {
                    holder.vDivider.setVisibility(View.GONE);
                    holder.tvTitleScore.setVisibility(View.GONE);
                    holder.llScore.setVisibility(View.GONE);
                    holder.ivStatus.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Status 3 shows the best attempt, as chosen by getMaxScoreIndex.
                int maxScoreIndex3 = getMaxScoreIndex(item.getExamRecordList());
                if (maxScoreIndex3 >= 0) {
                    holder.vDivider.setVisibility(View.VISIBLE);
                    holder.tvTitleScore.setVisibility(View.VISIBLE);
                    holder.llScore.setVisibility(View.VISIBLE);
                    holder.tvExamScore.setVisibility(View.VISIBLE);
                    holder.tvExamDateTime.setText(TimeUtil.getYearMonthDateHourMinute(item.getExamRecordList().get(maxScoreIndex3).getSubmitTime()));
                    ExamListResult.ControlParams controlParams3 = item.getControlParams();
                    // allowViewScore 0 or 2 masks the score as "*", and 3 or 2 shows a pass/fail
                    // icon. So 2 hides the number but still shows the icon, 3 shows both, and 0
                    // shows neither.
                    if (controlParams3 != null && (controlParams3.getAllowViewScore() == 0 || controlParams3.getAllowViewScore() == 2)) {
                        holder.tvExamScore.setText(mContext.getString(R.string.s_score_total, "*"));
                        holder.tvExamScore.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                        TextPaint tp = holder.tvExamScore.getPaint();
                        tp.setFakeBoldText(false);
                    } else {
                        holder.tvExamScore.setText(mContext.getString(R.string.s_score_total,
                                ExamUtil.getScoreString(item.getExamRecordList().get(maxScoreIndex3).getScore()) + "/" + ExamUtil.getScoreString(item.getBaseInfo().getScore())));
                        holder.tvExamScore.getPaint().setFakeBoldText(true);
                        // Passing means a score equal to or above the pass score; the same
                        // comparison chooses the icon below.
                        if (item.getExamRecordList().get(maxScoreIndex3).getScore() >= item.getBaseInfo().getPassScroe()) {
                            holder.tvExamScore.setTextColor(mContext.getResources().getColor(R.color.color_14BE6E));
                        } else {
                            holder.tvExamScore.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
                        }
                    }
                    holder.tvExamStatus.setVisibility(View.GONE);
                    if (controlParams3 != null && (controlParams3.getAllowViewScore() == 3 || controlParams3.getAllowViewScore() == 2)) {
                        holder.ivStatus.setVisibility(View.VISIBLE);
                        if (item.getExamRecordList().get(maxScoreIndex3).getScore() >= item.getBaseInfo().getPassScroe()) {
                            holder.ivStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pass_green));
                        } else {
                            holder.ivStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fail_red));
                        }
                    } else {
                        holder.ivStatus.setVisibility(View.GONE);
                    }
                } else {
                    holder.vDivider.setVisibility(View.GONE);
                    holder.tvTitleScore.setVisibility(View.GONE);
                    holder.llScore.setVisibility(View.GONE);
                    holder.ivStatus.setVisibility(View.GONE);
                }
                break;
            // Status 4 hides the result section and shows only the absent icon.
            case 4:
                holder.vDivider.setVisibility(View.GONE);
                holder.tvTitleScore.setVisibility(View.GONE);
                holder.llScore.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_absent));
                break;
            case 5:
            default:
                holder.vDivider.setVisibility(View.GONE);
                holder.tvTitleScore.setVisibility(View.GONE);
                holder.llScore.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.GONE);
        }

        // The lambda captures this bind's item, so a recycled holder reports the exam it was last
        // bound to, with content type 4.
        holder.itemView.setOnClickListener(v -> {
            BusinessLogReport.reportTaskTypeToTask(mContext, item.getBaseInfo().getId(), 4, -1,
                    mTab);
            KnowledgeUtil.jumpToTypeParent(mContext, 4, item.getBaseInfo().getId());
        });
        // Reported on every exam-card bind, including re-binds during scrolling.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_SECONDARY_PAGE);
    }

    /**
     * Returns the index of the largest submit time, or -1 for a null or empty list. Because the
     * comparison is strict, a tie keeps the earlier index, and only times above -1 can be chosen.
     */
    private int getMostRecentIndex(List<ExamListResult.ExamRecord> examRecords) {
        int index = -1;
        long maxTime = -1;
        if (examRecords != null) {
            for (int i = 0; i < examRecords.size(); i++) {
                if (examRecords.get(i).getSubmitTime() > maxTime) {
                    maxTime = examRecords.get(i).getSubmitTime();
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Picks the highest score and breaks ties by the later submit time. Example: records (80, t5),
     * (90, t3), (90, t7) give index 2; a null or empty list gives -1.
     */
    private int getMaxScoreIndex(List<ExamListResult.ExamRecord> examRecords) {
        int index = -1;
        float maxScore = -1;
        long maxTime = -1;
        if (examRecords != null) {
            for (int i = 0; i < examRecords.size(); i++) {
                if (examRecords.get(i).getScore() > maxScore) {
                    maxScore = examRecords.get(i).getScore();
                    maxTime = examRecords.get(i).getSubmitTime();
                    index = i;
                } else if (examRecords.get(i).getScore() == maxScore && examRecords.get(i).getSubmitTime() > maxTime) {
                    maxTime = examRecords.get(i).getSubmitTime();
                    index = i;
                }
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        // The extra position is the trailing spacer, or the empty-state row when the list is
        // empty.
        return mList.size() + 1;// 最后一位为间距
    }

    /**
     * One holder serves every layout; fields whose ids are missing from the inflated layout stay
     * null.
     */
    public class ExamVh extends RecyclerView.ViewHolder {


        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvOngoing;
        private TextView tvTitle;
        private TextView tvDuration;
        private TextView tvLength;
        private TextView tvScore;
        private TextView tvTimesCount;
        private TextView tvPerson;
        private View vDivider;
        private TextView tvTitleScore;
        private LinearLayout llScore;
        private TextView tvExamDateTime;
        private TextView tvExamStatus;
        private TextView tvExamScore;
        private ImageView ivStatus;

        public ExamVh(View itemView) {
            super(itemView);

            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvOngoing = itemView.findViewById(R.id.tv_ongoing);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvLength = itemView.findViewById(R.id.tv_length);
            tvScore = itemView.findViewById(R.id.tv_score);
            tvTimesCount = itemView.findViewById(R.id.tv_times_count);
            tvPerson = itemView.findViewById(R.id.tv_person);
            vDivider = itemView.findViewById(R.id.v_divider);
            tvTitleScore = itemView.findViewById(R.id.tv_title_score);
            llScore = itemView.findViewById(R.id.ll_score);
            tvExamDateTime = itemView.findViewById(R.id.tv_exam_date_time);
            tvExamStatus = itemView.findViewById(R.id.tv_exam_status);
            tvExamScore = itemView.findViewById(R.id.tv_exam_score);
            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }

}

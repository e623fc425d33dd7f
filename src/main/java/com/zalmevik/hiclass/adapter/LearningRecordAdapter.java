/*
 * Shows a learning history as a scrolling list in which course records are mixed with date header
 * rows. getItemViewType picks each row's kind from a fixed order of checks: the loading flag, then
 * an empty list, then a position past the list, then whether the record has course info.
 * onCreateViewHolder inflates a layout for that kind, and onBindViewHolder asks for the kind again
 * before filling the row. mLoading starts true, so only loading rows appear until finishLoading()
 * clears it and redraws. mContext is taken from the first parent seen in onCreateViewHolder, and
 * binding relies on that having happened.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.LearningRecordResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.List;

/**
 * A record whose getCourseKLDInfo() is null stands for a date header; any other record is a course
 * row.
 */
public class LearningRecordAdapter extends RecyclerView.Adapter<LearningRecordAdapter.LearningRecordViewHolder> {
    private List<LearningRecordResult.LearningRecord> mList;
    private Context mContext;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_LOADING = -2;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DATE = 2;
    /**
     * While true, every position reports TYPE_LOADING, whatever the list holds.
     */
    private boolean mLoading = true;
    public LearningRecordAdapter(List<LearningRecordResult.LearningRecord> list) {
        mList = list;
    }

    /**
     * This is the only way out of the loading state, and it redraws every row, not just the
     * changed ones.
     */
    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    @Override
    public LearningRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // TYPE_DATE and any unknown type both fall through to the date header layout.
        int layoutId;
        switch (viewType) {
            case TYPE_LOADING:
                layoutId = R.layout.item_loading_view;
                break;
            case TYPE_NO_DATA:
                layoutId = R.layout.item_no_data;
                break;
            case TYPE_MARGIN:
                layoutId = R.layout.item_footer_margin;
                break;
            case TYPE_ITEM:
                layoutId = R.layout.item_learning_record;
                break;
            case TYPE_DATE:
            default:
                layoutId = R.layout.item_learning_record_date;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new LearningRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LearningRecordViewHolder holder, int position) {
        int type = getItemViewType(position);
        // TYPE_LOADING and TYPE_MARGIN rows reach the empty default branch and get no data.
        if (type != TYPE_NO_DATA) {
            switch (type) {
                case TYPE_ITEM:
                    // This is a second guard for course info; getItemViewType already sends null
                    // course info to TYPE_DATE.
                    if (mList.get(position).getCourseKLDInfo() == null) {
                        return;
                    }
                    //图标
                    holder.ivHead.setImageDrawable(KnowledgeUtil.getTypeDrawable(mContext,
                            mList.get(position).getCourseKLDInfo().getCourseKLDType(),
                            mList.get(position).getCourseKLDInfo().getResourceType(),
                            mList.get(position).getCourseKLDInfo().getSuffixName()));
                    //进度条
                    int timeUsed = mList.get(position).getLearnningDuration();
                    // Credit hours are the target and the learning duration is the amount done;
                    // the percentage comes from these two.
                    int time = mList.get(position).getCreditHours();

                    // A target of zero or less counts as complete, which also keeps the division
                    // below from dividing by zero.
                    if (time <= 0) {
                        //无需学习
                        holder.pbProgress.setProgress(100);
                    } else {
                        // Integer division drops the fraction and the result is capped at 100: 30
                        // of 120 gives 25, and 150 of 100 gives 150, which is capped to 100.
                        int progress = timeUsed * 100 / time;
                        if (progress > 100) {
                            progress = 100;
                        }
                        holder.pbProgress.setProgress(progress);
                    }
                    // The label reads the value back from the progress bar, so it shows the capped
                    // figure.
                    holder.tvProgress.setText(mContext.getString(R.string.learn_d, holder.pbProgress.getProgress()));
                    //文字
                    holder.tvTitle.setText(mList.get(position).getCourseKLDInfo().getCourseKLDName());
                    // An empty credit string is shown as "0". The hours used and total here come
                    // from the course info, not from the record's own duration.
                    holder.tvScoreTime.setText(mContext.getString(R.string.credit_time_sdd, TextUtils.isEmpty(mList.get(position).getCourseKLDInfo().getCredit())? "0":mList.get(position).getCourseKLDInfo().getCredit(), mList.get(position).getCourseKLDInfo().getCreditHoursUsed(), mList.get(position).getCourseKLDInfo().getCreditHours()));
                    // The log report is sent before the jump to the course or knowledge page,
                    // using the same id, resource type and mode type.
                    holder.itemView.setOnClickListener(v -> {
                        long id = mList.get(position).getCourseKLDInfo().getCourseKLDId();
                        int resourceType = mList.get(position).getCourseKLDInfo().getResourceType();
                        int modeType = mList.get(position).getCourseKLDInfo().getCourseKLDType();
                        BusinessLogReport.reportRecordToCourseKld(mContext,id,resourceType,modeType);
                        KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, modeType, id,resourceType);
                    });
                    break;
                case TYPE_DATE:
                    // A date header shows the "today" string when the record is flagged as today,
                    // and the record's update time text otherwise.
                    holder.tvTitle.setText(mList.get(position).isToday() ? mContext.getResources().getString(R.string.today) : mList.get(position).getUpdateTimeStr());
                    break;
                default:
            }
        } else {
            Glide.with(holder.ivNone).load(R.drawable.ic_no_comment).into(holder.ivNone);
            holder.tvNone.setText(R.string.no_learning_record);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer margin row after the records. With an empty list it becomes
        // the single no-data row, and while loading it is one more loading row.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // These checks must stay in this order, because an empty list would otherwise give a
        // position past the end and wrongly land on the footer.
        if (mLoading) {
            return TYPE_LOADING;
        }
        if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        }
        if (position >= mList.size()) {
            return TYPE_MARGIN;
        }
        if (mList.get(position).getCourseKLDInfo() == null) {
            return TYPE_DATE;
        }
        return TYPE_ITEM;
    }

    /**
     * One holder class serves every row kind. Any view whose id is absent from the inflated layout
     * stays null, so each bind branch touches only the views of its own kind.
     */
    class LearningRecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private ImageView ivHead;
        private ProgressBar pbProgress;
        private TextView tvScoreTime;
        private TextView tvProgress;
        LearningRecordViewHolder(View itemView) {
            super(itemView);
            ivNone = (ImageView) itemView.findViewById(R.id.iv_none);
            tvNone = (TextView) itemView.findViewById(R.id.tv_none);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            pbProgress = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvScoreTime = (TextView) itemView.findViewById(R.id.tv_score_time);
            tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        }
    }
}

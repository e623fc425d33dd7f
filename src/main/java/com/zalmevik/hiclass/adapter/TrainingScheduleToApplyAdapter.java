/*
 * Lists the courses open for application, using the same loading, no-data, item and margin row
 * scheme as the training list. Each course card fills its tutor, date and location views based on
 * how many class stages it has. With several stages, it inflates one time and location row per
 * stage into a container. A task-type prefix is then set on the title, and that step can hide the
 * tutor and location views again. The caller calls finishLoading() once the list holds the fetched
 * courses.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.zalmevik.hiclass.model.ApplyTrainingArrangementsResult;
import com.zalmevik.hiclass.util.ExamUtil;

import java.util.ArrayList;

public class TrainingScheduleToApplyAdapter extends RecyclerView.Adapter<TrainingScheduleToApplyAdapter.ScheduleToApplyVH> {

    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_LOADING = -2;

    /**
     * Kept as the caller's reference and read on each bind.
     */
    private ArrayList<ApplyTrainingArrangementsResult.Course> mList;
    private Context mContext;
    /**
     * Starts true, so every position shows as loading until finishLoading() is called.
     */
    private boolean mLoading = true;

    public TrainingScheduleToApplyAdapter(ArrayList<ApplyTrainingArrangementsResult.Course> list) {
        super();
        mList = list;
    }

    /**
     * Clears the loading flag and redraws, because every row's view type changes.
     */
    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScheduleToApplyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // Any view type other than no-data, item and loading falls through to the footer margin
        // layout.
        int layoutId = viewType == TYPE_NO_DATA ? R.layout.item_no_data :
                viewType == TYPE_ITEM ? R.layout.item_training_course_time_location_tutor :
                        viewType == TYPE_LOADING ? R.layout.item_loading_view :
                                R.layout.item_footer_margin;
        return new ScheduleToApplyVH(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleToApplyVH holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_LOADING || viewType == TYPE_MARGIN) {
            return;
        } else if (viewType == TYPE_NO_DATA) {
            Glide.with(holder.ivNone).load(R.drawable.ic_no_exam).into(holder.ivNone);
            holder.tvNone.setText(R.string.no_arrangements_for_now);
            return;
        }

        ApplyTrainingArrangementsResult.Course item = mList.get(position);
        // The tutor text is always filled in, while the stage branches below decide whether it is
        // visible.
        holder.tvTutor.setText(mContext.getString(R.string.instructor_s, item.getLecturerName()));

        // With no class stages, only the tutor may show, and only for task type 8; the date,
        // location and multi-stage views are all hidden.
        if (item.getClassStages() == null || item.getClassStages().isEmpty()) {
            holder.tvTutor.setVisibility(item.getTaskType() == 8 ? View.VISIBLE : View.GONE);
            holder.tvDateTime.setVisibility(View.GONE);
            holder.tvLocation.setVisibility(View.GONE);
            holder.vDivider.setVisibility(View.GONE);
            holder.tvTimeToChoose.setVisibility(View.GONE);
            holder.llTimeLocationContent.setVisibility(View.GONE);
        } else if (item.getClassStages().size() == 1) {
            if (item.getTaskType() == 8) {
                holder.tvDateTime.setVisibility(View.VISIBLE);
                holder.tvLocation.setVisibility(View.VISIBLE);
                holder.tvTutor.setVisibility(View.VISIBLE);
            } else {
                holder.tvDateTime.setVisibility(View.VISIBLE);
                holder.tvLocation.setVisibility(View.GONE);
                holder.tvTutor.setVisibility(View.GONE);
            }
            holder.vDivider.setVisibility(View.GONE);
            holder.tvTimeToChoose.setVisibility(View.GONE);
            holder.llTimeLocationContent.setVisibility(View.GONE);
            holder.tvDateTime.setText(ExamUtil.getTimeDuration(mContext, item.getClassStages().get(0).getStartTime(), item.getClassStages().get(0).getEndTime()));
            holder.tvLocation.setText(mContext.getString(R.string.location_s, item.getClassStages().get(0).getPlace()));
        } else {
            holder.tvTutor.setVisibility(item.getTaskType() == 8 ? View.VISIBLE : View.GONE);
            holder.tvDateTime.setVisibility(View.GONE);
            holder.tvLocation.setVisibility(View.GONE);
            holder.vDivider.setVisibility(View.VISIBLE);
            holder.tvTimeToChoose.setVisibility(View.VISIBLE);
            holder.llTimeLocationContent.setVisibility(View.VISIBLE);
            // Clearing is needed because recycled holders still hold the stage rows from the
            // course they showed before, and those would otherwise pile up.
            holder.llTimeLocationContent.removeAllViews();
            for (ApplyTrainingArrangementsResult.CourseExtra semesterDateSet : item.getClassStages()) {
                // Inflate detached so the lookups below hit this row, not the first one in the container
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_training_time_location, holder.llTimeLocationContent, false);
                TextView tvDateTime = view.findViewById(R.id.tv_date_time);
                TextView tvLocation = view.findViewById(R.id.tv_location);
                // Each stage row shows its location only for task type 8, the same rule as the
                // inline single-stage case.
                tvLocation.setVisibility(item.getTaskType() == 8 ? View.VISIBLE : View.GONE);
                tvDateTime.setText(ExamUtil.getTimeDuration(mContext, semesterDateSet.getStartTime(), semesterDateSet.getEndTime()));
                tvLocation.setText(mContext.getString(R.string.location_s, semesterDateSet.getPlace()));
                holder.llTimeLocationContent.addView(view);
            }
        }


        String prefix = "";
        // Task types 1 and 2 get the online prefix and force the tutor and location views to GONE.
        // This overrides what the stage branches set above, even in the single-stage case. Type 8
        // gets the offline prefix, and other types get no prefix.
        switch (item.getTaskType()) {
            case 1:
            case 2:
                prefix = mContext.getString(R.string.course_online);
                holder.tvTutor.setVisibility(View.GONE);
                holder.tvLocation.setVisibility(View.GONE);
                break;
            case 8:
                prefix = mContext.getString(R.string.course_offline);
                break;
            default:
                break;
        }
        // The prefix, the span from 0 to its length, is coloured and the course name keeps the
        // default colour. For example, a 4-character prefix colours characters 0 to 3.
        SpannableString title = new SpannableString(prefix + item.getResClassName());
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_4A90E2));
        title.setSpan(blueSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvTitle.setText(title);
    }

    @Override
    public int getItemViewType(int position) {
        if (mLoading) {
            return TYPE_LOADING;
        } else if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        } else if (position >= mList.size()) {
            return TYPE_MARGIN;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the margin row after the items, or the single no-data row when the
        // list is empty.
        return mList.size() + 1;
    }

    /**
     * Looks up every widget id in the inflated layout. Fields whose ids are missing from that
     * layout are only used by the view types that include them.
     */
    class ScheduleToApplyVH extends RecyclerView.ViewHolder {

        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private TextView tvDateTime;
        private TextView tvLocation;
        private TextView tvTutor;
        private View vDivider;
        private TextView tvTimeToChoose;
        private LinearLayout llTimeLocationContent;

        ScheduleToApplyVH(@NonNull View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvTutor = itemView.findViewById(R.id.tv_tutor);
            vDivider = itemView.findViewById(R.id.v_divider);
            tvTimeToChoose = itemView.findViewById(R.id.tv_time_to_choose);
            llTimeLocationContent = itemView.findViewById(R.id.ll_time_location_content);
        }
    }
}

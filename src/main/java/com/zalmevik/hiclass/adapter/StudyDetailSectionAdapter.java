/*
 * Lists the study records of one section, writing title, credit, class hours and source into one
 * row each. The parent list adapter creates one instance per section holder and later calls
 * updateSection when that holder is rebound. The list reference is replaced rather than edited,
 * and a divider separates rows.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.StudyDetailsResult;

import java.util.ArrayList;

public class StudyDetailSectionAdapter extends RecyclerView.Adapter<StudyDetailSectionAdapter.StudyDetailSectionViewHolder> {
    private Context mContext;
    private ArrayList<StudyDetailsResult.StudyDetail> studyDetailList;

    public StudyDetailSectionAdapter(Context context, ArrayList<StudyDetailsResult.StudyDetail> studyDetails) {
        mContext = context;
        this.studyDetailList = studyDetails;
    }

    /**
     * Replaces the list reference and redraws every row; the caller's list is held directly, so
     * later changes to it appear on the next bind.
     */
    public void updateSection(ArrayList<StudyDetailsResult.StudyDetail> studyDetails) {
        this.studyDetailList = studyDetails;
        notifyDataSetChanged();
    }

    @Override
    public StudyDetailSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_study_details, parent, false);
        return new StudyDetailSectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StudyDetailSectionViewHolder holder, int position) {
        // Skips binding when the list is null or the position lies past its end, leaving the row
        // as it was.
        if (studyDetailList != null && studyDetailList.size() > position) {
            StudyDetailsResult.StudyDetail studyDetail = studyDetailList.get(position);
            holder.setTitle(studyDetail.getTitle());
            holder.setCredit(String.valueOf(studyDetail.getCredit()));
            holder.setHour(studyDetail.getClassHours());
            holder.setSource(studyDetail.getSource());
            // The divider shows under every row but the last: with 3 records, rows 0 and 1 get it
            // and row 2 does not.
            holder.setDividerVisible(position < studyDetailList.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return studyDetailList == null ? 0 : studyDetailList.size();
    }

    public static class StudyDetailSectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle, tvCredit, tvHour, tvSource;
        private final View vDivider;

        public StudyDetailSectionViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvCredit = itemView.findViewById(R.id.tv_credit);
            tvHour = itemView.findViewById(R.id.tv_hour);
            tvSource = itemView.findViewById(R.id.tv_source);
            vDivider = itemView.findViewById(R.id.v_divider_bottom);
        }

        public void setTitle(String title) {
            tvTitle.setText(title);
        }

        /**
         * Credit arrives already turned into a string and is placed into a format resource; hours
         * are passed as an int to their own format.
         */
        public void setCredit(String credit) {
            tvCredit.setText(itemView.getContext().getString(R.string.score_s, credit));
        }

        public void setHour(int hour) {
            tvHour.setText(itemView.getContext().getString(R.string.score_time_d, hour));
        }

        public void setSource(String source) {
            tvSource.setText(itemView.getContext().getString(R.string.study_source_s, source));
        }

        public void setDividerVisible(boolean isVisible) {
            vDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Shows recommended courses in the item_contribute layout with a cover image, a title and a
 * combined score and learner-count line. Tapping a row opens the course through
 * KnowledgeUtil.jumpToTypeCourseKnowledge with its type, id and resource type. The list must be
 * non-null, and binding uses the context captured in onCreateViewHolder.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.ArrayList;

public class KnowledgeRecommendAdapter extends RecyclerView.Adapter<KnowledgeRecommendAdapter.CourseVh> {
    private ArrayList<CourseDetailModel.Recommend> mList;
    private Context mContext;

    public KnowledgeRecommendAdapter(ArrayList<CourseDetailModel.Recommend> list) {
        mList = list;
    }

    @NonNull
    @Override
    public CourseVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_contribute, parent, false);
        return new CourseVh(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseVh holder, int position) {
        CourseDetailModel.CourseInfo course = mList.get(position).getCourseKLDInfo();
        // No placeholder or transform is applied here, unlike the instruction-list adapter, so the
        // raw cover image is loaded into the head view.
        Glide.with(holder.ivHead).load(course.getCoverPic()).into(holder.ivHead);
        holder.tvTitle.setText(course.getCourseKLDName());
        // The score and learner count are turned into strings without any ten-thousand
        // abbreviation, so 25000 learners shows as "25000" in score_learn_count.
        holder.tvScoreLearnCount.setText(mContext.getString(R.string.score_learn_count, course.getScore() + "", course.getLearnersNum() + ""));
        holder.itemView.setOnClickListener(item -> KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, course.getCourseKLDType(), course.getCourseKLDId(), course.getResourceType()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class CourseVh extends RecyclerView.ViewHolder {
        private ImageView ivHead;
        private TextView tvTitle;
        private TextView tvScoreLearnCount;

        public CourseVh(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_head);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvScoreLearnCount = itemView.findViewById(R.id.tv_score_learn_count);
        }
    }
}

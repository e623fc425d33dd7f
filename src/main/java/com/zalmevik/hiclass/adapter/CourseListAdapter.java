/*
 * Lists courses: each CourseKLD entry is unwrapped to its CourseInfo, which supplies a cover image
 * loaded by Glide, a title, and a score and learner-count line. A tap passes the course type, id
 * and resource type to KnowledgeUtil to open it. The Context is cached from the first parent so
 * the format string and the tap handler can use it.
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
import com.zalmevik.hiclass.model.CourseListResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.ArrayList;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseVh> {

    private ArrayList<CourseListResult.CourseKLD> mList;
    private Context mContext;

    public CourseListAdapter(ArrayList<CourseListResult.CourseKLD> list) {
        // Kept by reference, so the caller must notify the adapter after changing the list.
        this.mList = list;
    }

    @NonNull
    @Override
    public CourseVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new CourseListAdapter.CourseVh(LayoutInflater.from(mContext)
                .inflate(R.layout.item_contribute, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseVh holder, int position) {
        CourseDetailModel.CourseInfo item = mList.get(position).getCourseKLD();
        Glide.with(holder.ivHead).load(item.getCoverPic()).into(holder.ivHead);
        holder.tvTitle.setText(item.getCourseKLDName());
        // Joining with "" turns the score and learner count into strings for the two format
        // arguments.
        holder.tvScoreLearnCount.setText(mContext.getString(R.string.score_learn_count, "" + item.getScore(), "" + item.getLearnersNum()));
        holder.itemView.setOnClickListener(v -> {
            // Uses the item captured at bind time, not the current list entry.
            KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, item.getCourseKLDType(), item.getCourseKLDId(),
                    item.getResourceType());
        });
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
            ivHead = itemView.findViewById(R.id.iv_head);//封面
            tvTitle = itemView.findViewById(R.id.tv_title);//标题
            tvScoreLearnCount = itemView.findViewById(R.id.tv_score_learn_count);//评分、人次
        }
    }
}

/*
 * Lists recommended courses with a name, a score and learner-count line, and an optional cover
 * image with rounded corners. The Context is cached from the first parent and used for strings,
 * Glide loads and the tap handler. A tap passes the course's object type, id and resource type to
 * KnowledgeUtil.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.ArrayList;
import java.util.List;

public class CourseRecommendAdapter extends RecyclerView.Adapter<CourseRecommendAdapter.CourseRecommendViewHolder> {

    private List<RecommendCourseListResult.RecommendCourse> mList;
    private Context mContext;

    public CourseRecommendAdapter(List<RecommendCourseListResult.RecommendCourse> list) {
        // An empty input is swapped for a new list, so the caller's later additions are not seen.
        // A non-empty list is shared by reference.
        if (list.isEmpty()) {
            this.mList = new ArrayList<>();
        } else {
            this.mList = list;
        }
    }

    @NonNull
    @Override
    public CourseRecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Binding depends on this cached Context, which is set because a holder is always created
        // before it is bound.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new CourseRecommendViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recommend_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseRecommendViewHolder holder, int position) {
        RecommendCourseListResult.RecommendCourse course = mList.get(position);
        holder.tvName.setText(course.getCourseKldName());
        // String.valueOf turns the score and learner count into the two text arguments that
        // score_learn_count expects.
        holder.tvScoreLearnTimes.setText(mContext.getResources().getString(R.string.score_learn_count,
                String.valueOf(course.getScore()), String.valueOf(course.getLearnersNum())));

        if (!TextUtils.isEmpty(course.getPicUrl())) {
            // The value 4 is handed to FilletTransformation to round the image's corners.
            FilletTransformation filletTransformation = new FilletTransformation(4);
            // skipMemoryCache(true) keeps these covers out of Glide's memory cache, so each bind
            // loads them again from a lower cache or the network.
            RequestOptions options = new RequestOptions().skipMemoryCache(true)
                    .transform(filletTransformation);
            Glide.with(mContext)
                    .load(course.getPicUrl())
                    .apply(options)
                    .into(holder.ivIcon);
        } else {
            // Without a URL, any load still pending on this recycled view is cancelled so an
            // earlier course's cover cannot appear, and then the old drawable is removed.
            Glide.with(mContext).clear(holder.ivIcon);
            holder.ivIcon.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(v->{
            // The values are read from the course captured at bind time.
            KnowledgeUtil.jumpToTypeCourseKnowledge(mContext,course.getObjectType(),course.getCourseKldId(), course.getResourceType());
            UtilTools.getActivity(mContext);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class CourseRecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvScoreLearnTimes;
        private ImageView ivIcon;

        CourseRecommendViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvScoreLearnTimes = (TextView) itemView.findViewById(R.id.tv_score_learn_count);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}

/*
 * Binds course entries wrapped in CourseKLD into rows showing a rounded cover image, a title, a
 * score, a learner count and an optional course-package label. Tapping a row opens the course
 * through KnowledgeUtil.jumpToTypeCourseKnowledge, using the course's type, id and resource type.
 * The context is captured in onCreateViewHolder and reused during binding, and the list passed in
 * must be non-null.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.CourseListResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.ArrayList;

public class KnowledgeInstrListAdapter extends RecyclerView.Adapter<KnowledgeInstrListAdapter.CourseVh> {
    /**
     * The resource type that makes the course-package label visible.
     */
    public static final int VALUE4 = 4;
    private ArrayList<CourseListResult.CourseKLD> mList;
    private Context mContext;

    public KnowledgeInstrListAdapter(ArrayList<CourseListResult.CourseKLD> list) {
        mList = list;
    }

    @NonNull
    @Override
    public CourseVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_knowledage_list_layout, parent, false);
        return new KnowledgeInstrListAdapter.CourseVh(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseVh holder, int position) {
        CourseDetailModel.CourseInfo courseInfo = mList.get(position).getCourseKLD();

        // Center-crops and then rounds the corners by the webdemen_4 dimension. The same
        // placeholder drawable is used while loading and on error.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
                .placeholder(R.drawable.shape_placeholder_bg)
                .error(R.drawable.shape_placeholder_bg);
        // Passing the ImageView to Glide.with ties the request to that view's lifecycle, and
        // loading into the same view replaces any earlier request after recycling.
        Glide.with(holder.ivImage).load(courseInfo.getCoverPic()).apply(options).into(holder.ivImage);
        holder.tvTitle.setText(courseInfo.getCourseKLDName());
        holder.tvScore.setText(courseInfo.getScore() + mContext.getString(R.string.search_score));
        // Counts below 10000 are shown as the raw getter value, so 9999 appears as "9999". Larger
        // counts are divided by 10000 as a float and given the ten_thousand suffix, so 25000
        // becomes "2.5" and 12345 becomes "1.2345" before the learners suffix is added.
        float learnersNum = courseInfo.getLearnersNum();
        String learnersStr = "";
        if (learnersNum < 10000) {
            learnersStr += courseInfo.getLearnersNum();
        } else {
            learnersStr += learnersNum / 10000f + mContext.getString(R.string.ten_thousand);
        }
        learnersStr += mContext.getString(R.string.learners);

        holder.tvNum.setText(learnersStr);
        holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, courseInfo.getCourseKLDType(), courseInfo.getCourseKLDId(), courseInfo.getResourceType()));
        // Both branches set the visibility so that a recycled row never keeps the label from a
        // previous item.
        if (courseInfo.getResourceType() == VALUE4) {
            holder.mTvCoursePackage.setVisibility(View.VISIBLE);
        } else {
            holder.mTvCoursePackage.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class CourseVh extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvScore;
        private TextView tvNum;
        private TextView mTvCoursePackage;

        public CourseVh(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvScore = itemView.findViewById(R.id.tv_score);
            tvNum = itemView.findViewById(R.id.tv_num);
            mTvCoursePackage = itemView.findViewById(R.id.tv_course_package);
        }
    }

}

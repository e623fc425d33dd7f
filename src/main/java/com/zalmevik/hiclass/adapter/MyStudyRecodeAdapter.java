/*
 * Lists learning records in a RecyclerView, one row per record showing the course cover, name and
 * a progress bar of time learned against credit hours. Tapping a row reports the visit through
 * BusinessLogReport and then opens the course or knowledge item by its type, id and resource type.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.MyResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.List;

public class MyStudyRecodeAdapter extends RecyclerView.Adapter<MyStudyRecodeAdapter.MyStudyRecodeViewHolder> {

    private List<MyResult.LearningRecordListBean> mList;
    private Context mContext;
    public MyStudyRecodeAdapter(List<MyResult.LearningRecordListBean> list){
        mList = list;
    }

    @NonNull
    @Override
    public MyStudyRecodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the first parent seen and reused for Glide and the click
        // handler.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new MyStudyRecodeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_study_recode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyStudyRecodeViewHolder holder, int position) {
        MyResult.LearningRecordListBean bean =  mList.get(position);
        // When the cover URL is empty, no load starts and the image view is cleared.
        if (!TextUtils.isEmpty(bean.getCourseKLDInfo().getCoverPic())) {
            Glide.with(mContext).load(bean.getCourseKLDInfo().getCoverPic()).into(holder.mIvMyStudyRecodePic);
        } else {
            Glide.with(mContext).clear(holder.mIvMyStudyRecodePic);
        }
        holder.mTvName.setText(bean.getCourseKLDInfo().getCourseKLDName());

        int timeUsed = bean.getLearnningDuration();
        int time = bean.getCreditHours();

        // Progress is a whole percentage from integer division: 30 used of 120 gives 25. With zero
        // or negative credit hours the bar is shown full instead of dividing by zero.
        if (time > 0) {
            holder.mPbStudyRecode.setProgress((timeUsed * 100) / (time));
        } else {
            holder.mPbStudyRecode.setProgress(100);
        }

        // The logging call comes before navigation, and both read the same id, type and resource
        // type.
        holder.itemView.setOnClickListener(view -> {
            long id = bean.getCourseKLDInfo().getCourseKLDId();
            int type = bean.getCourseKLDInfo().getCourseKLDType();
            int resourceType = bean.getCourseKLDInfo().getResourceType();
            BusinessLogReport.reportRecordToCourseKld(mContext, id, resourceType, type);
            KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, type, id, resourceType);
        });
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Defers to the base class, so every row has the same view type and shares one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class MyStudyRecodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvMyStudyRecodePic;
        private TextView mTvName;
        private ProgressBar mPbStudyRecode;

        public MyStudyRecodeViewHolder(View itemView) {
            super(itemView);
            mIvMyStudyRecodePic = itemView.findViewById(R.id.iv_my_study_recode);
            mTvName = itemView.findViewById(R.id.tv_my_study_recode_name);
            mPbStudyRecode = itemView.findViewById(R.id.study_recode_progressbar);
        }
    }
}

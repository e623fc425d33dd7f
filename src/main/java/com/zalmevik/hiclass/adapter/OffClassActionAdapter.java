/*
 * Shows the class-performance entries of an after-class report in a RecyclerView, one row per
 * entry with its reason and its points. The points are formatted by ExamUtil.getScoreString and
 * inserted into the offclass_point string. The list is kept as given and is read on every bind and
 * count.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.OffClassDetailModel;
import com.zalmevik.hiclass.util.ExamUtil;

import java.util.List;

/**
 * 下课报告 课堂表现适配器
 */
public class OffClassActionAdapter extends RecyclerView.Adapter<OffClassActionAdapter.MyViewHolder> {

    private Context mContext;
    private List<OffClassDetailModel.ClassPerform> mList;

    public OffClassActionAdapter(Context context, List<OffClassDetailModel.ClassPerform> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_offclass_action, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.mTvReason.setText(mList.get(position).getReason());
        // The formatted score fills the placeholder in offclass_point.
        holder.mTvScore.setText(mContext.getResources().getString(R.string.offclass_point, ExamUtil.getScoreString(mList.get(position).getPoints())));
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return mList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvReason, mTvScore;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTvReason = (TextView) itemView.findViewById(R.id.tv_action_name);
            mTvScore = (TextView) itemView.findViewById(R.id.tv_action_score);
        }
    }

}

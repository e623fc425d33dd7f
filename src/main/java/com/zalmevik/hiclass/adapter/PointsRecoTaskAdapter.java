/*
 * Shows recommended points tasks with the same row layout as the daily tasks, but the rows offer
 * no check-in action and only display status. Each bind reads the task from mList and sets the
 * completion mark, category, progress count, description and bottom divider.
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

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.PointsTaskListResult;

import java.util.List;

public class PointsRecoTaskAdapter extends RecyclerView.Adapter<PointsRecoTaskAdapter.ViewHolder> {

    Context mContext;
    private List<PointsTaskListResult.DataBean.TasklistBean> mList;

    public PointsRecoTaskAdapter(Context context, List<PointsTaskListResult.DataBean.TasklistBean> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Reuses the daily task row layout; this adapter's ViewHolder never looks up the check-in
        // button, so the adapter never changes it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_points_day_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (mList.get(position) == null) {
            return;
        }
        // Colours are reset on every bind because holders are recycled.
        holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        holder.mTvContentNum.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        holder.mTvContentTip.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        // Completion only toggles the mark's visibility; this adapter never sets its image, so the
        // mark shows the image the view already has.
        if (mList.get(position).getIsCompleted() == 1) {
            holder.mIvComplete.setVisibility(View.VISIBLE);
        } else {
            holder.mIvComplete.setVisibility(View.GONE);
        }
        holder.mTvContent.setText(mList.get(position).getTaskCategory());
        // Same count rule as the daily list: with maxNum 3 and completeNum 1 the format gets 1 and
        // "3"; a maxNum of zero or below shows the tv_no_limit text.
        if (mList.get(position).getMaxNum() > 0) {
            holder.mTvContentNum.setVisibility(View.VISIBLE);
            holder.mTvContentNum.setText(mContext.getResources().getString(R.string.my_points_day_num, mList.get(position).getCompleteNum(), "" + mList.get(position).getMaxNum()));
        } else {
            holder.mTvContentNum.setVisibility(View.VISIBLE);
            holder.mTvContentNum.setText(mContext.getResources().getString(R.string.my_points_day_num, mList.get(position).getCompleteNum(), mContext.getResources().getString(R.string.tv_no_limit)));
        }
        // An empty or null description hides the tip view.
        if (!TextUtils.isEmpty(mList.get(position).getTaskDesc())) {
            holder.mTvContentTip.setVisibility(View.VISIBLE);
            holder.mTvContentTip.setText(mList.get(position).getTaskDesc());
        } else {
            holder.mTvContentTip.setVisibility(View.GONE);
        }
        // The divider is hidden only under the final row, at position mList.size() - 1.
        if (position == mList.size() - 1) {
            holder.mViewDivider.setVisibility(View.GONE);
        } else {
            holder.mViewDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        TextView mTvContentNum;
        TextView mTvContentTip;
        ImageView mIvComplete;
        View mViewDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mTvContentNum = itemView.findViewById(R.id.tv_content_num);
            mTvContentTip = itemView.findViewById(R.id.tv_content_tip);
            mIvComplete = itemView.findViewById(R.id.iv_complete);
            mViewDivider = itemView.findViewById(R.id.tv_divider_bottom);
        }
    }
}

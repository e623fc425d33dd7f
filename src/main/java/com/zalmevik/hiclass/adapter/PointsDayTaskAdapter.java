/*
 * Renders the daily points tasks as rows and lets the user start a check-in from the task whose
 * category contains the daily_check_in text. onBindViewHolder first decides the row's status (rest
 * day, completed, check-in button, or nothing), then fills in the category, progress count,
 * description and bottom divider. Taps on the check-in button go to the CheckInClickListener given
 * to the constructor. They are throttled through lastCheckInTime, which every row shares.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.PointsTaskListResult;

import java.util.List;

public class PointsDayTaskAdapter extends RecyclerView.Adapter<PointsDayTaskAdapter.ViewHolder> {

    Context mContext;
    private List<PointsTaskListResult.DataBean.TasklistBean> mList;
    private CheckInClickListener mListener;
    /**
     * Shared by all rows, so the throttle limits check-ins across the whole list, not per row;
     * starting at 0 lets the first tap always pass.
     */
    private long lastCheckInTime = 0;
    private static long CLICKABLE_INTERVAL = 1000;

    public PointsDayTaskAdapter(Context context, List<PointsTaskListResult.DataBean.TasklistBean> mList, CheckInClickListener checkInClickListener) {
        this.mContext = context;
        this.mList = mList;
        this.mListener = checkInClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_points_day_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        PointsTaskListResult.DataBean.TasklistBean task = mList.get(position);
        // A null task returns before any view is touched, leaving a recycled row with its previous
        // content.
        if (null == task) {
            return;
        }
        // Colours are reapplied on every bind because holders are recycled between rows.
        int colorText = mContext.getResources().getColor(R.color.color_333333);
        int colorCompletedTaskTip = mContext.getResources().getColor(R.color.color_999999);
        // The branch order sets priority: a task in its ineffective time shows the rest image even
        // if it is completed, and the category match is checked only for tasks that are neither
        // resting nor completed.
        if (task.getIsIneffectiveTime() == 1) {
            holder.mIvComplete.setVisibility(View.VISIBLE);
            holder.mIvComplete.setImageResource(R.drawable.rest_today);
            holder.mBtCheckIn.setVisibility(View.GONE);
        } else if (task.getIsCompleted() == 1) {
            holder.mIvComplete.setVisibility(View.VISIBLE);
            holder.mIvComplete.setImageResource(R.drawable.ic_my_points_complete);
            holder.mBtCheckIn.setVisibility(View.GONE);
        } else if (task.getTaskCategory().contains(mContext.getResources().getString(R.string.daily_check_in))) {
            holder.mIvComplete.setVisibility(View.GONE);
            holder.mBtCheckIn.setVisibility(View.VISIBLE);
            // Example: taps at 10000, 10600 and 11000 ms; the first calls checkIn and stores
            // 10000, the second is dropped (600 < 1000), the third passes (1000 >= 1000). A null
            // listener makes the tap do nothing. A recycled holder keeps this listener after being
            // bound to another task, but every other branch hides the button, so the old listener
            // cannot be reached.
            holder.mBtCheckIn.setOnClickListener(view -> {
                if (null != mListener) {
                    if (System.currentTimeMillis() - lastCheckInTime >= CLICKABLE_INTERVAL) {
                        mListener.checkIn(task);
                        lastCheckInTime = System.currentTimeMillis();
                    }
                }
            });

        } else {
            holder.mIvComplete.setVisibility(View.GONE);
            holder.mBtCheckIn.setVisibility(View.GONE);
        }
        holder.mTvContent.setTextColor(colorText);
        holder.mTvContentNum.setTextColor(colorText);
        holder.mTvContentTip.setTextColor(colorCompletedTaskTip);
        holder.mTvContent.setText(mList.get(position).getTaskCategory());
        // With maxNum 5 and completeNum 2, my_points_day_num is filled with 2 and "5"; zero or a
        // negative maxNum fills the limit with the tv_no_limit text instead. The count view is
        // made visible in both branches.
        if (mList.get(position).getMaxNum() > 0) {
            holder.mTvContentNum.setVisibility(View.VISIBLE);
            holder.mTvContentNum.setText(mContext.getResources().getString(R.string.my_points_day_num, mList.get(position).getCompleteNum(), "" + mList.get(position).getMaxNum()));
        } else {
            holder.mTvContentNum.setVisibility(View.VISIBLE);
            holder.mTvContentNum.setText(mContext.getResources().getString(R.string.my_points_day_num, mList.get(position).getCompleteNum(), mContext.getResources().getString(R.string.tv_no_limit)));
        }
        // An empty or null description hides the tip line instead of leaving blank space.
        if (!TextUtils.isEmpty(mList.get(position).getTaskDesc())) {
            holder.mTvContentTip.setVisibility(View.VISIBLE);
            holder.mTvContentTip.setText(mList.get(position).getTaskDesc());
        } else {
            holder.mTvContentTip.setVisibility(View.GONE);
        }
        // Only the last row hides its divider; with 4 tasks, that is position 3.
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
        Button mBtCheckIn;
        View mViewDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mTvContentNum = itemView.findViewById(R.id.tv_content_num);
            mTvContentTip = itemView.findViewById(R.id.tv_content_tip);
            mIvComplete = itemView.findViewById(R.id.iv_complete);
            mBtCheckIn = itemView.findViewById(R.id.bt_check_in);
            mViewDivider = itemView.findViewById(R.id.tv_divider_bottom);
        }
    }

    /**
     * Receives the task whose check-in button was tapped, after the throttle check in
     * onBindViewHolder has passed.
     */
    public interface CheckInClickListener {
        void checkIn(PointsTaskListResult.DataBean.TasklistBean mTask);
    }
}

/*
 * Shows the user's points log, one row per entry with the task category, the operation time and
 * the signed point change. Each bind reads its entry from mList at the given position, and
 * TimeUtil.getYearMonthDateHourMinute formats the time.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.PointsTaskLogListResult;
import com.zalmevik.hiclass.util.TimeUtil;

import java.util.List;

public class PointsDetailAdapter extends RecyclerView.Adapter<PointsDetailAdapter.ViewHolder> {

    Context mContext;
    private List<PointsTaskLogListResult.DataBean.ListBean> mList;

    public PointsDetailAdapter(Context context, List<PointsTaskLogListResult.DataBean.ListBean> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_points_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A null entry is skipped, so a recycled row keeps its earlier text and colour.
        if (mList.get(position) == null) {
            return;
        }
        holder.mTvContent.setText(mList.get(position).getTaskCategory());
        holder.mTvTime.setText(TimeUtil.getYearMonthDateHourMinute(mList.get(position).getOperateTime()));
        // Only strictly positive values get a "+" and the green colour: 5 shows "+5" in green,
        // while -3 shows "-3" and 0 shows "0", both in red.
        if (mList.get(position).getPoints() > 0) {
            holder.mTvPoints.setText("+" + mList.get(position).getPoints());
            holder.mTvPoints.setTextColor(mContext.getResources().getColor(R.color.color_14BE6E));
        } else {
            holder.mTvPoints.setText(mList.get(position).getPoints() + "");
            holder.mTvPoints.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once per inflated item so binding avoids repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        TextView mTvTime;
        TextView mTvPoints;
        View mTvLineBootom;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_points_detail_content);
            mTvTime = itemView.findViewById(R.id.tv_points_detail_time);
            mTvPoints = itemView.findViewById(R.id.tv_points_detail_points);
            mTvLineBootom = itemView.findViewById(R.id.tv_divider_bottom);
        }
    }
}

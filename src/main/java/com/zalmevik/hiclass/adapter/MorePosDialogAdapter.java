/*
 * Shows a list of posts, each with its name and task progress. A post whose isPrePost value equals
 * RRE_POST gets a highlight colour. Tapping a row passes that row's post to the listener set
 * through setOnChildlistener.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.PosMoreModel;
import com.zalmevik.hiclass.util.ExamUtil;

import java.util.List;

public class MorePosDialogAdapter extends RecyclerView.Adapter<MorePosDialogAdapter.ViewHolder> {
    /**
     * This isPrePost value marks the row whose name is drawn in the highlight colour.
     */
    private static final int RRE_POST = 1;
    Context mContext;
    private List<PosMoreModel.DataBean.PostListBean> mList;//岗位和岗位对应的数据的数组
    OnChildClickListener mOnChildClickListener;

    public MorePosDialogAdapter(Context context, List<PosMoreModel.DataBean.PostListBean> list) {
        this.mContext = context;
        mList = list;
    }

    public interface OnChildClickListener {
        void onChildClick(PosMoreModel.DataBean.PostListBean postListBean);
    }

    /**
     * Row clicks call this listener directly, so it has to be set before the rows can be tapped.
     */
    public void setOnChildlistener(OnChildClickListener onChildClickListener) {
        this.mOnChildClickListener = onChildClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_pos, parent, false);
        //创建视图
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTvPos.setText(mList.get(position).getPostName());
        // Other rows get back the text colours saved in their ViewHolder. Without this, a recycled
        // holder could keep the highlight colour.
        if (RRE_POST == mList.get(position).getIsPrePost()) {
            holder.mTvPos.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
        } else {
            holder.mTvPos.setTextColor(holder.mPosDefaultColors);
        }
        // The progress bar takes the value cut to an int, so 66.7 becomes 66. The label shows the
        // same value formatted by ExamUtil inside the percent string.
        int processPercent = (int) mList.get(position).getTaskProgress();
        holder.mTVProcess.setText(mContext.getString(R.string.percent_s, ExamUtil.getScoreString((mList.get(position).getTaskProgress()))));
        holder.mProgressBar.setProgress(processPercent);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound, so the listener
                // receives the item at that index of mList.
                mOnChildClickListener.onChildClick(mList.get(position));
            }
        });


    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvPos;
        ColorStateList mPosDefaultColors;
        TextView mTVProcess;
        ProgressBar mProgressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTvPos = (TextView) itemView.findViewById(R.id.tv_pos);
            // The layout's own colour list is saved once, before any bind changes it, so the
            // non-highlighted branch can restore it.
            mPosDefaultColors = mTvPos.getTextColors();
            mTVProcess = (TextView) itemView.findViewById(R.id.tv_process);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_process);
        }
    }

}

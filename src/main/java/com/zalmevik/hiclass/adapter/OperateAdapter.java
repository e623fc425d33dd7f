/*
 * Shows a list of OperateModel entries as rows inflated from item_adapter_operate, each with an
 * icon, a description string resource and an optional count. onBindViewHolder reads each row's
 * model from mList and passes it to the OnChildClickListener registered through setOnChildlistener
 * when that row is tapped.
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

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.OperateModel;

import java.util.List;

public class OperateAdapter extends RecyclerView.Adapter<OperateAdapter.ViewHolder> {
    Context mContext;
    private List<OperateModel> mList;

    public OperateAdapter(Context context, List<OperateModel> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_adapter_operate, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A null entry returns early without touching the views, so a recycled row keeps whatever
        // it was last bound to.
        final OperateModel item = mList.get(position);
        if (item == null) {
            return;
        }
        holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(item.iconResId));
        holder.tvContent.setText(item.descResId);
        // A num of zero or more is shown, so 0 displays "0"; any negative value, such as -1, hides
        // the count view entirely.
        if (mList.get(position).num >= 0) {
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.tvNum.setText(String.valueOf(item.num));
        } else {
            holder.tvNum.setVisibility(View.GONE);
        }
        // The lambda reads mOnChildClickListener when the row is clicked, not when it is bound, so
        // setOnChildlistener may be called after the adapter is attached but must be set before
        // the first click.
        holder.mView.setOnClickListener(v -> {
            mOnChildClickListener.onChildClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    OnChildClickListener mOnChildClickListener;

    public void setOnChildlistener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnChildClickListener {
        void onChildClick(OperateModel model);
    }

    /**
     * Looks up the row views once per inflated item so binding does not repeat findViewById; mView
     * is the whole row and receives the click.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        TextView tvNum;
        ImageView mImageView;

        View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvContent = itemView.findViewById(R.id.tv_content_operate_item);
            tvNum = itemView.findViewById(R.id.tv_num_operate_item);
            mImageView = itemView.findViewById(R.id.img_item_operate);
        }
    }

}

/*
 * Shows the reference materials of an after-class report in a RecyclerView, one row per material
 * with its name and an icon. KnowledgeUtil picks the icon from the material's type and docType. A
 * tap on a row is forwarded with its position to the listener set through setOnItemClickListener,
 * if there is one. The list is kept as given.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.listener.RecyclerViewItemClickListener;
import com.zalmevik.hiclass.model.OffClassDetailModel;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.List;

/**
 * 下课报告 参考资料适配器
 */
public class OffClassReferFilesAdapter extends RecyclerView.Adapter<OffClassReferFilesAdapter.MyViewHolder> {

    private Context mContext;
    private List<OffClassDetailModel.ReferenceMaterial> mList;
    /**
     * Optional; while it is unset, row taps do nothing.
     */
    private RecyclerViewItemClickListener mListener;

    public OffClassReferFilesAdapter(Context context, List<OffClassDetailModel.ReferenceMaterial> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_offclass_refer_files, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int type = mList.get(position).getType();
        String docType = mList.get(position).getDocType();
        holder.mTvReferName.setText(mList.get(position).getName());
        // The icon depends on both the numeric type and the doc type string, so two materials with
        // the same type can still show different icons.
        holder.mIvReferCover.setImageDrawable(KnowledgeUtil.getResourceDrawable(mContext, type, docType));
        // The lambda captures the position at bind time, and a new one replaces the old on each
        // bind, so a recycled row reports its current position.
        holder.itemView.setOnClickListener(v -> {
            // A tap is forwarded only when both the list and the listener are set.
            if (mList != null && mListener != null) {
                mListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null here, although the click handler checks it.
        return mList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvReferCover;
        private TextView mTvReferName;

        /**
         * The constructor is private, so only this adapter creates holders; the lookups run once
         * per inflated row.
         */
        private MyViewHolder(View itemView) {
            super(itemView);
            mIvReferCover = (ImageView) itemView.findViewById(R.id.iv_refer_pic);
            mTvReferName = (TextView) itemView.findViewById(R.id.tv_refer_name);
        }
    }

}

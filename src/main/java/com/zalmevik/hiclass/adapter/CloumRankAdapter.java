/*
 * Renders a ranking list in which each row shows a rank, name, department, score and avatar. The
 * first three positions replace the numeric rank with a medal image and give the score a distinct
 * color; later rows keep a text rank and a grey score. Images load through Glide only while the
 * context is an Activity that is not finishing. Avatars fall back to a head generated from the
 * person's name when loading fails, or to a default icon when there is no name.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.RankListResultModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.List;

public class CloumRankAdapter extends RecyclerView.Adapter<CloumRankAdapter.ViewHolder> {


    /**
     * Medal styling is decided by row position, not by order number; these are the three positions
     * that get it.
     */
    private static final int POSITION_ZERO=0;
    private static final int POSITION_ONE=1;
    private static final int POSITION_TWO=2;

    private LayoutInflater mInflater;

    private List<RankListResultModel.PersonInfo> mDatas;


    private Context mContext;

    public CloumRankAdapter(Context context, List<RankListResultModel.PersonInfo> datas) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the item root's layout parameters are not
        // resolved against the RecyclerView.
        View view = mInflater.inflate(R.layout.item_rank_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.d("dccdcscsccd", position + "drawview");
        boolean isImage = false;
        if (position == POSITION_ZERO || position == POSITION_ONE || position == POSITION_TWO) {
            isImage = true;
        }
        // The rank text and the medal image are mutually exclusive. Both visibilities are set on
        // every bind so that recycled holders switch correctly.
        holder.mTvNum.setVisibility(isImage ? View.GONE : View.VISIBLE);
        holder.mIvNum.setVisibility(isImage ? View.VISIBLE : View.GONE);

        holder.mTvNum.setText("" + mDatas.get(position).getOrderNum());

        holder.mTvName.setText(mDatas.get(position).getName());
        holder.mTvPosition.setText(mDatas.get(position).getDept());
        holder.mTvGrade.setText(mDatas.get(position).getScore());
        // Grey is set first so a recycled holder that showed a top-three row loses its colored
        // score. Positions 0, 1 and 2 then override it with red, orange and amber in that order.
        holder.mTvGrade.setTextColor(mContext.getResources().getColor(R.color.color_858585));
        // Medals and top-three colors are applied only inside this check. If the context is not an
        // Activity, or the Activity is finishing, neither is applied.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            if (position == POSITION_ZERO) {
                Glide.with(mContext).load(R.drawable.icon_rank_first).into(holder.mIvNum);
                holder.mTvGrade.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
            } else if (position == POSITION_ONE) {
                Glide.with(mContext).load(R.drawable.icon_rank_second).into(holder.mIvNum);
                holder.mTvGrade.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
            } else if (position == POSITION_TWO) {
                Glide.with(mContext).load(R.drawable.icon_rank_third).into(holder.mIvNum);
                holder.mTvGrade.setTextColor(mContext.getResources().getColor(R.color.color_F5A623));
            }
        }

        FilletTransformation transformation = new FilletTransformation(4);
        RequestOptions options = new RequestOptions();
        // The default person icon is the error image unless the name is non-empty, in which case a
        // head built from the name replaces it.
        options.error(R.drawable.icon_default_person);
        if (!TextUtils.isEmpty(mDatas.get(position).getName())) {
            int width = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
            int height = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
            options.error(ImageUtil.getNameDefaultHead(mDatas.get(position).getName()));
        }
        // Avatars skip the memory cache, and FilletTransformation(4) is applied to every loaded
        // image.
        options.placeholder(R.drawable.shape_placeholder_bg)
                .skipMemoryCache(true)
                .transform(transformation);
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            Glide.with(mContext).load(mDatas.get(position).getPic()).apply(options).into(holder.mIvIcon);
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, since its size is read directly.
        return mDatas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvNum;
        ImageView mIvNum;
        TextView mTvName;
        TextView mTvPosition;
        TextView mTvGrade;
        ImageView mIvIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvNum = itemView.findViewById(R.id.tv_num);
            mIvNum = itemView.findViewById(R.id.iv_num);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvPosition = itemView.findViewById(R.id.tv_position);
            mTvGrade = itemView.findViewById(R.id.tv_grade);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
